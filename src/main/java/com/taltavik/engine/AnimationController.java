/*
 * Declares the state an animation driver keeps for its owner actor (frame sets, current animation
 * id, frame index, play count and an optional skeleton animator) and the play, update and size
 * methods that subclasses must implement.
 */
package com.taltavik.engine;

import com.taltavik.engine2.SpriteFrame;
import com.taltavik.engine2.SkeletonAnimator;

/**
 * Base for animation drivers bound to one owner actor. addAnimation does nothing unless
 * overridden.
 */
public abstract class AnimationController {

    public Actor owner;
    public SpriteFrame[][] frames;
    public int animationId;
    public int frameIndex;
    public int playCount;
    public SkeletonAnimator skeleton;

    public AnimationController() {
    }

    public abstract void play(final int animationId, final boolean forceRestart, final int playCount);

    public abstract void update();

    public abstract int getWidth();

    public abstract int getHeight();

    public void addAnimation(final SpriteFrame[] sprites, final int duration) {
    }
}
