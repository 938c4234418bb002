/*
 * Runs a single animation built from the spike explosion frames, following the world's scroll and
 * refreshing its hitbox every frame. Its end is the hook that lets a hazard collide again.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.Point;
import com.taltavik.engine.Rect;
import com.taltavik.engine2.GameImage;

/**
 * Actor with id 222 that plays the explosion frames and scrolls with the world. It is drawn only while
 * input is enabled and never collides.
 */
public final class IdleActor extends Actor {

    /**
     * Nothing here places the actor or starts its animation, so the caller must do both.
     */
    public IdleActor() {
        id = 222;
        position = new Point();
        animation = new FrameAnimation(this);
        animation.addAnimation(Assets.spikeExplodeFrames, 800);
        hitBox = new Rect(this, shrinkX, shrinkY);
    }

    @Override
    public void update() {
        // Scrolls only while input is enabled. The hitbox and the animation still update when it
        // is not.
        if (LevelScreen.inputEnabled && animation.animationId != GameConstants.explosionAnim) {
            position.x -= GameWorld.instance.velocity.x;
            position.y -= GameWorld.scrollCorrection;
        }
        hitBox.setBounds(this, shrinkX, shrinkY);
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonspritebatch) {
        if (LevelScreen.inputEnabled) {
            GameImage.drawImage(polygonspritebatch, animation.frames[animation.animationId][animation.frameIndex], (int) position.x - animation.getWidth() / 2, (int) position.y - animation.getHeight() / 2);
        }
    }

    @Override
    public boolean collidesWith(Actor actor) {
        return false;
    }

    @Override
    public void onAnimationEnd(int animationId) {
        // Any finished animation clears Hazard.collided.
        Hazard.collided = false;
    }
}
