/*
 * Moves a looping shield-frame pickup left with the world scroll each frame, keeps its hit box
 * aligned with the new position, and draws the current frame centred on that position. Contact
 * with id 333 plays the power-up sound when MainMenuScreen.soundOn is set, calls
 * GameWorld.activateShield and returns true; any other actor returns false.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.Point;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.Rect;
import com.taltavik.engine2.GameImage;

/**
 * Pickup that turns on the shield power when it touches the actor with id 333.
 */
public final class BonusPowerActor extends Actor {
    public BonusPowerActor(int x, int y) {
        id = 555;
        animation = new FrameAnimation(this);
        animation.addAnimation(Assets.shieldFrames, 800);
        position = new Point(x, y);
        hitBox = new Rect(this, shrinkX, shrinkY);
    }

    @Override
    public final void update() {
        // While the hero's explosion animation plays, the pickup stops drifting, but its frames
        // still advance and its hit box is still refreshed.
        if (LevelScreen.instance.hero.animation.animationId != GameConstants.explosionAnim) {
            position.x -= GameWorld.instance.velocity.x;
            position.y -= GameWorld.scrollCorrection;
        }
        animation.update();
        hitBox.setBounds(this, shrinkX, shrinkY);
    }

    @Override
    public final void paint(PolygonSpriteBatch batch) {
        GameImage.drawImage(batch, animation.frames[animation.animationId][animation.frameIndex], (int) position.x - animation.getWidth() / 2,
                (int) position.y - animation.getHeight() / 2);
    }

    @Override
    public final boolean collidesWith(Actor actor) {
        if (actor.id == 333) {
            if (MainMenuScreen.soundOn) {
                AudioManager.play(GameConstants.SOUND_POWER_UP);
            }
            GameWorld.activateShield();
            return true;
        }
        return false;
    }

    @Override
    public final void onAnimationEnd(int animationId) {

    }
}
