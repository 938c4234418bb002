/*
 * Gem actor that drifts with the level and is pulled toward the hero while the magnet is active.
 * When it touches the actor with id 333, it switches from its idle animation 0 to the collect
 * animation 1, adds 10 to the score and counts the gem. collidesWith acts only while animation 0
 * runs, so each gem scores once. gemCount and collected are static and shared by every gem. When
 * animation 1 ends, the engine's paused flag is set and collected is cleared.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.Point;
import com.taltavik.engine.Rect;
import com.taltavik.engine2.GameImage;

public final class GemPickup extends Actor {

    int speedIndex;
    public static boolean collected;

    public static int gemCount;

    /**
     * Scratch vectors allocated once and rewritten on every magnet frame.
     */
    Vec2 target;
    Vec2 source;
    int finishedAnimation;

    /**
     * position is the sprite centre, since paint subtracts half the frame size; the hit box uses
     * the inherited shrinkX and shrinkY, which the constructor does not set.
     */
    public GemPickup(int x, int y) {
        id = 111;

        position = new Point();
        animation = new FrameAnimation(this);
        animation.addAnimation(Assets.starPowerFrames, 1000);
        animation.addAnimation(Assets.blowFrames, 500);

        speedIndex = 3;

        position.x = x;
        position.y = y;

        source = new Vec2();
        target = new Vec2();

        hitBox = new Rect(this, shrinkX, shrinkY);
        animation.play(0, false, -1);

        finishedAnimation = 0;
        // The spawn offset is added after the position is set, so every gem starts shifted by
        // Enemy.bobPhase.
        position.y += Enemy.bobPhase;
    }

    @Override
    public final void update() {
        // Enemy.bobOffset is applied every frame, so all gems move up and down in step.
        position.y += Enemy.bobOffset;
        // Scrolling stops while input is disabled or while the hero plays explosionAnim.
        if (LevelScreen.inputEnabled && LevelScreen.instance.hero.animation.animationId != GameConstants.explosionAnim) {

            // Horizontal scrolling follows the hero's velocity.x rather than GameWorld.scrollStep.
            position.x -= GameWorld.instance.velocity.x;
            position.y -= GameWorld.scrollCorrection;

        }

        // Once the gem passes the left edge (x below 0), the engine's paused flag is set.
        if (position.x < 0)
        {

            com.taltavik.engine.GameWorld.paused = true;

        }

        if (GameWorld.magnetActive) {

            // move towards the hero while still in the idle animation
            if (this.animation.animationId == 0 && this.animation.animationId != GameConstants.explosionAnim) {
                source.x = this.position.x;
                source.y = this.position.y;
                target.x = GameWorld.instance.position.x;
                target.y = GameWorld.instance.position.y;
                // The pull is a fixed 14 units per frame along the unit direction. For example, a
                // hero 30 right and 40 below gives a direction of (0.6, 0.8) and a step of (8.4,
                // 11.2).
                Vec2 direction = Vec2.normalize(Vec2.subtract(target, source));
                this.position.x += (direction.x) * 14.0F;
                this.position.y += direction.y * 14.0F;
            }
        }

        // The hit box is refreshed after all movement, so collision checks see this frame's final
        // position.
        hitBox.setBounds(this, shrinkX, shrinkY);
        animation.update();
    }

    @Override
    public final void paint(PolygonSpriteBatch g) {
        GameImage.drawImage(g, animation.frames[animation.animationId][animation.frameIndex], (int) position.x - animation.getWidth() / 2, (int) position.y - animation.getHeight() / 2);
    }

    @Override
    public final void onAnimationEnd(int animationId) {
        // Finished animation 1 pauses the object manager and clears the shared collected flag.
        if (animationId == 1) {

            this.finishedAnimation = animationId;
            com.taltavik.engine.GameWorld.paused = true;
            GemPickup.collected = false;
            finishedAnimation = 0;

        }
    }

    @Override
    public final boolean collidesWith(Actor actor) {

        // Only an idle gem reacts, so the collect animation cannot start twice; a hero playing
        // explosionAnim collects nothing.
        if (actor.id == 333 && animation.animationId == 0) {
            if (LevelScreen.instance.hero.animation.animationId == GameConstants.explosionAnim)
                return false;
            animation.play(1, false, 1);
            collected = true;
            LevelScreen.score += 10.0F;
            // gemCount stops at LevelScreen.totalGems even if more gems are touched.
            if (gemCount < LevelScreen.totalGems)
                gemCount++;
            if (MainMenuScreen.soundOn)
                AudioManager.play(GameConstants.SOUND_GEM);
        }
        // Returns false in every case, including a collection.
        return false;
    }
}
