package com.taltavik.engine;

public final class Rect
{
	public int bottom = -1;
	public int top = -1;
	public int right = -1;
	public int left = -1;

	/**
	 * Bounds come from the actor's current frame size and position, shrunk by shrinkX percent
	 * horizontally and shrinkY percent vertically.
	 */
	public Rect(Actor actor, int shrinkX, int shrinkY)
	{
		setBounds(actor, shrinkX, shrinkY);
	}

	/**
	 * Top holds the smaller y, so height is bottom minus top.
	 */
	public final int getHeight()
	{
		return bottom - top;
	}

	public final void setBounds(final Actor actor, final int shrinkX, final int shrinkY)
	{
		{
			final int width = actor.animation.getWidth();
			final int height = actor.animation.getHeight();
			
			final int x1 = (int) actor.position.x - width / 2;
			final int x2 = (int) actor.position.x + width / 2;
			
			final int y1 = (int) actor.position.y - height / 2;
			final int y2 = (int) actor.position.y + height / 2;
			
			this.left = x1 ;
			right = x2;
			top = y1;
			bottom = y2;
		}
		// shrink the box by the given percentages, half on each side
		final int boxWidth = this.right - this.left;
		final int boxHeight = this.bottom - this.top;
		// Example: width 100 and shrinkX 20 move each side in by 100*20/2/100 = 10, leaving 80; integer
		// division truncates.
		this.left += boxWidth * shrinkX / 2 / 100;
		this.right -= boxWidth * shrinkX / 2 / 100;
		this.top += boxHeight * shrinkY / 2 / 100;
		this.bottom -= boxHeight * shrinkY / 2 / 100;
	}

	@Override
	public final String toString()
	{
		return "Rect: " + left + "," + right + "," + top + "," + bottom;
	}
}
