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
public final class HazardExplosion extends Actor {

    public HazardExplosion() {
        id = 222;
        position = new Point();
        frame = new FrameAnimation(this);
        frame.onSlotsChanged(Assets.spikeExplodeFrames, 800);
        hitBox = new Rect(this, zIndex, state);
    }

    @Override
    public void update() {
        // Unlike the other actors, this checks its own animation for the explosion, not the
        // player's.
        if (LevelScreen.inputEnabled && frame.animationId != GameConstants.explosionAnim) {
            position.x -= GameWorld.instance.origin.x;
            position.y -= GameWorld.scrollCorrection;
        }
        hitBox.setBounds(this, zIndex, state);
        frame.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonspritebatch) {
        if (LevelScreen.inputEnabled) {
            GameImage.drawImage(polygonspritebatch, frame.slots[frame.animationId][frame.frameIndex], (int) position.x - frame.getWidth() / 2, (int) position.y - frame.getHeight() / 2);
        }
    }

    @Override
    public boolean collidesWith(Actor actor) {
        return false;
    }

    @Override
    public void onKey(int animationId) {
        // Any finished animation clears Hazard.collided.
        Hazard.collided = false;
    }
}
