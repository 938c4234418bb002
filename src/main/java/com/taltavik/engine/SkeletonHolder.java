/*
 * Wraps a Spine skeleton with a SkeletonBounds; updateBounds recomputes the bounding polygons and
 * their axis-aligned box from the skeleton's current pose, and construction runs it once.
 */
package com.taltavik.engine;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;

public final class SkeletonHolder 
{
	private Point tempPointA = new Point(); 
	private Point tempPointB = new Point();
	private Point tempPointC = new Point();
	private Point tempPointD = new Point();
	
	SkeletonBounds bounds = new SkeletonBounds();
	
	Skeleton skeleton;
	
	
	public SkeletonHolder(Skeleton _skeleton)
	{
		skeleton = _skeleton;
		updateBounds();
	}
	
	
	
	public final void updateBounds()
	{
		bounds.update(skeleton, true);
	}
}
