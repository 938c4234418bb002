/*
 * Plays frame-based sprite animations for one Actor: addAnimation stores each frame sequence with
 * an even per-frame duration, play selects one and resets its timing, and update, called each
 * tick, advances frames by wall-clock milliseconds. When a sequence runs out of plays it holds its
 * last frame and notifies the owner through onAnimationEnd. getWidth and getHeight report the
 * current frame's original size, which Rect uses for hit-boxes.
 */
package com.taltavik.engine;

import com.taltavik.engine2.SpriteFrame;

public final class FrameAnimation extends AnimationController
{
	/**
	 * Milliseconds per frame, indexed like frames by animation id and then frame index.
	 */
	public int[][] frameDurations;
	public long lastFrameTime;
	
	public FrameAnimation(Actor actor) 
	{
		this.frames = new SpriteFrame[1][];
		frameDurations = new int[1][];
		lastFrameTime = System.currentTimeMillis();
		// Any negative count loops without end, since the decrement at each sequence end only
		// moves it further below zero and never reaches 0.
		playCount = -1;
		owner = actor;
	}
	
	@Override
	public final void addAnimation(SpriteFrame[] sprites, int duration)
	{
		if (frames[frames.length - 1 ] != null)
		{
			frames = ArrayUtils.grow(frames);
			frameDurations = ArrayUtils.grow(frameDurations);
		}
		frames[frames.length - 1] = sprites;
	
		int[] durations = new int[sprites.length];
		
		// The total is split with integer division, so 1000 ms over 3 frames gives 333 ms each and
		// the remainder is dropped.
		for (int i = 0; i < sprites.length; i++)
			durations[i] = duration / sprites.length;
		
		frameDurations[frameDurations.length - 1] = durations;
	}

	@Override
	public final void play(int index, boolean forceRestart, int plays) 
	{
		// Playing the current id again restarts only when forceRestart is true; a different id always
		// restarts.
		if ((animationId == index) && forceRestart)
		{
			frameIndex = 0;
			playCount = plays;
			lastFrameTime = System.currentTimeMillis();
		}
		else if (animationId != index)
		{
			frameIndex = 0;
			playCount = plays;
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
			
			if (frameIndex >= frames[animationId].length)
			{
				playCount --;
				// playCount counts remaining plays; at 0 the last frame is held and the owner is
				// told through onAnimationEnd.
				if (playCount != 0 || playCount < 0)
				{
					frameIndex = 0;
				}
				else
				{
					playCount = 1;
					frameIndex = frames[animationId].length - 1;
					owner.onAnimationEnd(animationId);
				}
			}
		}
		
		
	}

	@Override
	public final int getWidth() 
	{
		return frames[animationId][frameIndex].originalWidth;
	}

	@Override
	public final int getHeight() 
	{
		return frames[animationId][frameIndex].originalHeight;
	}
	
}
