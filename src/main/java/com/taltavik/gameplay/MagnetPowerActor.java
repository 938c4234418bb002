/*
 * Moves a looping magnet-frame pickup left with the world scroll, except while the hero's
 * explosion animation plays, keeps its hit box aligned and draws the current frame centred on its
 * position. Contact with id 333 turns on the static GameWorld.magnetActive flag and restarts the
 * world's magnet tick count at 0 with a duration of 5.0. It then plays the power-up sound when
 * sound is on and returns true.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.Point;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.Rect;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;

public final class MagnetPowerActor extends Actor {
    public MagnetPowerActor(int x, int y) {
        id = 666;
        animation = new FrameAnimation(this);
        animation.addAnimation(Assets.magnetFrames, 800);
        position = new Point(x, y);
        hitBox = new Rect(this, shrinkX, shrinkY);
    }

    @Override
    public final void update() {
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
            GameWorld world = GameWorld.instance;
            Log.logRaw("activateMagnetPower- seconds: 5.0");
            GameWorld.magnetActive = true;
            // Resetting the ticks means a second pickup during an active magnet restarts the full
            // 5.0 duration instead of adding to it.
            world.magnetTicks = 0;
            world.magnetDuration = 5.0f;
            if (MainMenuScreen.soundOn) {
                AudioManager.play(GameConstants.SOUND_POWER_UP);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onAnimationEnd(int animationId) {

    }
}
