package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.ArrayUtils;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.Point;
import com.taltavik.engine.Rect;
import com.taltavik.engine2.GameImage;

/**
 * Actor with id 111. It scrolls with the world, bobs in step with the other coins and can home
 * on the hero. Touching an actor with id 333 plays its hit animation and adds a coin.
 */
public final class Enemy extends Actor {

    public static boolean collected = false;
    public static float bobOffset = 0;
    public static float bobPhase = 0;
    private static float bobDirection = +1;
    public Enemy(int x, int y) {
        id = 111;

        position = new Point();
        animation = new FrameAnimation(this);

        // Slot 0 holds the normal frames and slot 1 the hit frames. update and collidesWith key
        // off slot 0.
        animation.addAnimation(Assets.coinFrames, 1500);
        animation.addAnimation(Assets.blow2Frames, 500);


        position.x = x;
        position.y = y;

        // Starts offset by the bob phase accumulated so far, so it matches coins created
        // earlier.
        position.y += bobPhase;

        ownPosition = new Vec2();
        targetPosition = new Vec2();


        hitBox = new Rect(this, shrinkX, shrinkY);
        animation.play(0, false, -1);

        offsetX = position.x - (hitBox.right - hitBox.left) / 2;
        offsetY = position.y - (hitBox.getHeight()) / 2;
    }

    @Override
    public void update() {
        if (LevelScreen.inputEnabled && LevelScreen.instance.hero.animation.animationId != GameConstants.explosionAnim) {
            position.x -= GameWorld.instance.velocity.x;
            position.y -= GameWorld.scrollCorrection;
        }
        // bobOffset is shared by all coins and advanced only by bob().
        position.y += bobOffset;
        // Homing moves 14 units per update along the unit vector toward the hero, and only while
        // slot 0 plays.
        if (GameWorld.magnetActive && animation.animationId == 0 && animation.animationId != GameConstants.explosionAnim) {
            ownPosition.x = position.x;
            ownPosition.y = position.y;
            targetPosition.x = GameWorld.instance.position.x;
            targetPosition.y = GameWorld.instance.position.y;

            Vec2 direction = Vec2.normalize(Vec2.subtract(targetPosition, ownPosition));
            position.x += direction.x * 14F;
            position.y += direction.y * 14F;
        }
        // A coin that passes the left edge pauses the game.
        if (position.x < 0.0F) {
            com.taltavik.engine.GameWorld.paused = true;
        }
        hitBox.setBounds(this, shrinkX, shrinkY);
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonspritebatch) {
        GameImage.drawImage(polygonspritebatch, animation.frames[animation.animationId][animation.frameIndex], (int) position.x - animation.getWidth() / 2, (int) position.y - animation.getHeight() / 2);
    }

    @Override
    public void onAnimationEnd(int animationId) {
        if (animationId == 1) {
            com.taltavik.engine.GameWorld.paused = true;
            collected = false;
        }
    }

    @Override
    public boolean collidesWith(Actor actor) {
        // Only uncollected coins react, and not during the player's explosion. The method always
        // returns false, because the effect is applied here.
        if (animation.animationId == 0 && LevelScreen.instance.hero.animation.animationId != GameConstants.explosionAnim) {
            switch (actor.id) {
                default:
                    break;

                case 333:
                    animation.play(1, false, 1);
                    collected = true;
                    LevelScreen.coinsCollected++;
                    if (MainMenuScreen.soundOn) {
                        AudioManager.play(GameConstants.SOUND_COIN);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Steps 0.1 per call and reverses once past -1 or 1; starting from 0, that takes about 11
     * calls. bobPhase accumulates every offset.
     */
    public static void bob() {
        bobOffset += 0.1F * bobDirection;

        if (bobOffset < -1F || bobOffset > 1F) {
            bobDirection = -bobDirection;
        }

        bobOffset = ArrayUtils.clamp(bobOffset);
        bobPhase += bobOffset;
    }

    public static void resetBob() {
        bobOffset = 0;
        bobDirection = +1;
        bobPhase = 0;

    }

    Vec2 ownPosition;
    Vec2 targetPosition;
    private float offsetX;
    private float offsetY;


}
