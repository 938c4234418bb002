package com.taltavik.engine;

public final class Rect
{
	public int bottom = -1;
	public int top = -1;
	public int right = -1;
	public int left = -1;

	/**
	 * Bounds come from the actor's current frame size and position, shrunk by i percent
	 * horizontally and j percent vertically.
	 */
	public Rect(Actor iT, int i, int j)
	{
		setBounds(iT, i, j);
	}

	/**
	 * Top holds the smaller y, so height is bottom minus top.
	 */
	public final int getHeight()
	{
		return bottom - top;
	}

	public final void setBounds(final Actor iT, final int i, final int j)
	{
		{
			final int width = iT.frame.getWidth();
			final int height = iT.frame.getHeight();
			
			final int x1 = (int) iT.position.x - width / 2;
			final int x2 = (int) iT.position.x + width / 2;
			
			final int y1 = (int) iT.position.y - height / 2;
			final int y2 = (int) iT.position.y + height / 2;
			
			this.left = x1 ;
			right = x2;
			top = y1;
			bottom = y2;
		}
		// shrink the box by the given percentages, half on each side
		final int _w = this.right - this.left;
		final int _h = this.bottom - this.top;
		// Example: width 100 and i 20 move each side in by 100*20/2/100 = 10, leaving 80; integer
		// division truncates.
		this.left += _w * i / 2 / 100;
		this.right -= _w * i / 2 / 100;
		this.top += _h * j / 2 / 100;
		this.bottom -= _h * j / 2 / 100;
	}

	@Override
	public final String toString()
	{
		return "Rect: " + left + "," + right + "," + top + "," + bottom;
	}
}
