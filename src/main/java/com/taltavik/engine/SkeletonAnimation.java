/*
 * Drives a Spine skeleton for one actor. Construction loads a SkeletonAnimator from a path and
 * keeps the skeleton's root bone. play chooses an animation by its position in the skeleton data's
 * animation list and sets it on track 0. update moves the skeleton to the owner's position and
 * rotation, advances it, and reports completion to the owner. Width and height are read from the
 * animator's bounds.
 */
package com.taltavik.engine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.taltavik.engine2.SkeletonAnimator;

public final class SkeletonAnimation extends AnimationController {

    Bone rootBone;

    public SkeletonAnimation(final Actor owner, final String path) {
        this.owner = owner;
        this.skeleton = new SkeletonAnimator(path, owner);
        // The bone is fetched once; update copies the owner's rotation into its rotation every frame.
        this.rootBone = this.skeleton.skeleton.getRootBone();
    }

    @Override
    public final void play(final int animationId, final boolean forceRestart, final int playCount) {
        // The animation restarts only when the id changes or when forced; otherwise it keeps
        // running and the stored playCount stays as it was. animationId starts at 0, so a first
        // call with id 0 and no force sets no animation.
        if ((this.animationId == animationId && forceRestart) || this.animationId != animationId) {
            final SkeletonAnimator skeleton = this.skeleton;
            // Play count 1 plays once; any other value loops.
            final boolean loop = playCount != 1;
            final AnimationState animationState = skeleton.animationState;
            final Array animations = animationState.getData().getSkeletonData().getAnimations();
            final int count = animations.size;
            int index = 0;
            Animation animation;
            // The scan stops at position animationId; an id outside 0 to count-1, including a
            // negative one, leaves animation null.
            while (true) {
                if (index >= count) {
                    animation = null;
                    break;
                }
                animation = (Animation) animations.get(index);
                if (index == animationId) {
                    break;
                }
                ++index;
            }
            if (animation == null) {
                // This throws before animationId is stored, so the previous id stays current.
                throw new IllegalArgumentException("Animation not found: " + animationId);
            }
            // The animation always goes on track 0; playCount only decides looping and the
            // callback.
            animationState.setAnimation(0, animation, loop);
            this.playCount = playCount;
        }
        this.animationId = animationId;
    }

    @Override
    public final void update() {
        // Position and rotation are copied before the animator advances, so each frame is posed
        // where the owner stands now.
        this.skeleton.skeleton.setX(this.owner.position.x);
        this.skeleton.skeleton.setY(this.owner.position.y);
        this.rootBone.setRotation(this.owner.rotation);
        final boolean completed = this.skeleton.update();
        // A negative playCount suppresses the owner's onAnimationEnd callback.
        if (completed && this.playCount >= 0) {
            this.owner.onAnimationEnd(this.animationId);
        }
    }

    @Override
    public final int getWidth() {
        return (int) (this.skeleton.bounds.getMaxX() - this.skeleton.bounds.getMinX());
    }

    @Override
    public final int getHeight() {
        return (int) (this.skeleton.bounds.getMaxY() - this.skeleton.bounds.getMinY());
    }
}
