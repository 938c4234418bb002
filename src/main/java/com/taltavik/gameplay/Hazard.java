package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.Point;
import com.taltavik.engine.Rect;
import com.taltavik.engine.TileMap;
import com.taltavik.engine2.GameImage;

/**
 * Obstacle with id 222 that reacts only to the actor with id 333. collided, brokenObstacles, pending and
 * active are static, so they are shared by every hazard.
 */
public final class Hazard extends Actor {

    public static boolean pending = false;
    public int timer = 0;
    public static boolean collided;
    public static int brokenObstacles;
    public static boolean active;

    public Hazard(int x, int y, int type) {

        id = 222;
        collided = false;
        position = new Point();
        animation = new FrameAnimation(this);

        // The type selects the sprite and the shrinkX and shrinkY values passed to Rect. Types 1 and
        // 3 share one pair, and 2 and 4 share the other. Any other type sets no animation and
        // leaves shrinkX and shrinkY unchanged.
        if (type == 1) {
            animation.addAnimation(Assets.hurdles2Frames, 1000);
            shrinkX = 45;
            shrinkY = 20;
        } else if (type == 2) {

            animation.addAnimation(Assets.crystalBrownFrames, 1000);
            shrinkX = 30;
            shrinkY = 40;
        } else if (type == 3) {
            animation.addAnimation(Assets.hurdlesFrames, 1000);
            shrinkX = 45;
            shrinkY = 20;

        } else if (type == 4) {
            animation.addAnimation(Assets.hurdleRedFrames, 1000);
            shrinkX = 30;
            shrinkY = 40;
        }

        // With tileWidth 32 and a 40 px wide frame, x = 100 gives position.x = 100 + 32 - 20 =
        // 112.
        position.x = TileMap.tileWidth + x - animation.getWidth() / 2;
        position.y = TileMap.tileHeight + y - animation.getHeight() / 2;
        hitBox = new Rect(this, shrinkX, shrinkY);
        pending = false;
    }

    @Override
    public final void update() {
            // The hazard scrolls only while input is enabled and the player is not in the death
            // animation, so hazards freeze during a death.
            if (LevelScreen.inputEnabled && LevelScreen.instance.hero.animation.animationId != GameConstants.explosionAnim) {

                position.x -= GameWorld.scrollStep;
                position.y -= GameWorld.scrollCorrection;

            }
        // Once the right edge has passed the left side of the screen (x + width < 0), the object
        // manager is paused.
        if (((this.position.x + this.animation.getWidth()) < 0))
            com.taltavik.engine.GameWorld.paused = true;

        hitBox.setBounds(this, shrinkX, shrinkY);

        animation.update();

    }

    @Override
    public final void paint(PolygonSpriteBatch g) {

        GameImage.drawImage(g, animation.frames[animation.animationId][animation.frameIndex], (int) position.x - animation.getWidth() / 2, (int) position.y - animation.getHeight() / 2);
    }

    @Override
    public final void onAnimationEnd(int animationId) {
    }

    @Override
    public final boolean collidesWith(Actor actor) {

        if (actor.id == 333) {

            // The explosion is snapped onto the hazard before the outcome is decided.
            IdleActor explosion = LevelScreen.instance.explosion;
            explosion.position.x = this.position.x;
            explosion.position.y = this.position.y;

            // A dashing hero breaks it, and a shielded hero breaks it and loses the shield. Both count a hit
            // worth 10 level points. Otherwise pending is raised once and the collision is not
            // consumed.
            if (GameWorld.instance.dashing) {
                GameWorld.instance.endDash();
                com.taltavik.engine.GameWorld.instance.explosion.animation.play(0, true, 1);
                if (MainMenuScreen.soundOn)
                    AudioManager.play(GameConstants.SOUND_DESTROY);

                collided = true;
                brokenObstacles++;
                LevelScreen.score += 10.0F;

                return true;
            } else if (GameWorld.shieldActive) {
                com.taltavik.engine.GameWorld.instance.explosion.animation.play(0, true, 1);
                if (MainMenuScreen.soundOn)
                    AudioManager.play(GameConstants.SOUND_DESTROY);

                collided = true;
                GameWorld.deactivateShield();
                brokenObstacles++;
                LevelScreen.score += 10.0F;

                return true;

            } else {
                if (!pending && animation.animationId != GameConstants.explosionAnim && !GameWorld.instance.dashing && !GameWorld.shieldActive)
                    pending = true;
            }
        }
        return false;
    }
}
