package com.taltavik.engine;

import com.taltavik.engine2.SpriteFrame;

public final class FrameAnimation extends AnimationController
{
	public int[][] frameDurations;
	public long lastFrameTime;
	
	public FrameAnimation(Actor _anchor) 
	{
		this.slots = new SpriteFrame[1][];
		frameDurations = new int[1][];
		lastFrameTime = System.currentTimeMillis();
		trackIndex = -1;
		owner = _anchor;
	}
	
	@Override
	public final void onSlotsChanged(SpriteFrame[] sprites, int duration)
	{
		// The last slot is empty only right after construction; otherwise both arrays grow
		// together so slot and duration indices stay aligned.
		if (slots[slots.length - 1 ] != null)
		{
			slots = ArrayUtils.grow(slots);
			frameDurations = ArrayUtils.grow(frameDurations);
		}
		slots[slots.length - 1] = sprites;
	
		int[] durations = new int[sprites.length];
		
		// Duration is split evenly with integer division: 1000 ms over 3 frames gives 333 each.
		for (int i = 0; i < sprites.length; i++)
			durations[i] = duration / sprites.length;
		
		frameDurations[frameDurations.length - 1] = durations;
	}

	@Override
	public final void play(int index, boolean loop, int n) 
	{
		// Playing the current id again restarts only when loop is true; a different id always
		// restarts.
		if ((animationId == index) && loop)
		{
			frameIndex = 0;
			trackIndex = n;
			lastFrameTime = System.currentTimeMillis();
		}
		else if (animationId != index)
		{
			frameIndex = 0;
			trackIndex = n;
			lastFrameTime = System.currentTimeMillis();
		}
		animationId = index;
	}

	@Override
	public final void update()
	{
		long now = System.currentTimeMillis();
		// a duration of -1 holds the current frame
		if ((frameDurations[animationId][frameIndex] != -1) && (now - lastFrameTime) > frameDurations[animationId][frameIndex])
		{
			frameIndex++;
			lastFrameTime = now;
			
			if (frameIndex >= slots[animationId].length)
			{
				trackIndex --;
				// trackIndex counts remaining plays; at 0 the last frame is held and the owner is
				// told through onAnimationEnd.
				if (trackIndex != 0 || trackIndex < 0)
				{
					frameIndex = 0;
				}
				else
				{
					trackIndex = 1;
					frameIndex = slots[animationId].length - 1;
					owner.onAnimationEnd(animationId);
				}
			}
		}
		
		
	}

	@Override
	public final int getWidth() 
	{
		return slots[animationId][frameIndex].originalWidth;
	}

	@Override
	public final int getHeight() 
	{
		return slots[animationId][frameIndex].originalHeight;
	}
	
}
