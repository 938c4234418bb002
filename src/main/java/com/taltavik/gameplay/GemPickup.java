package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.ObjectManager;
import com.taltavik.engine.Point;
import com.taltavik.engine.Rect;
import com.taltavik.engine2.GameImage;

/**
 * Collectible with id 111. Animation 0 is treated as idle and animation 1 as the pickup.
 */
public final class GemPickup extends Actor {

    int speedIndex;
    public static boolean collected;

    public static int gemCount;

    Vector2 target;
    Vector2 source;
    int state2;

    public GemPickup(int x, int y) {
        id = 111;

        position = new Point();
        frame = new FrameAnimation(this);
        frame.onSlotsChanged(Assets.GEM_IDLE, 1000);
        frame.onSlotsChanged(Assets.GEM_PICKUP, 500);

        speedIndex = 3;

        position.x = x;
        position.y = y;

        source = new Vector2();
        target = new Vector2();

        hitBox = new Rect(this, zIndex, state);
        frame.play(0, false, -1);

        state2 = 0;
        // The spawn offset is added after the position is set, so every gem starts shifted by
        // Particles.spawnOffsetY.
        position.y += Particles.spawnOffsetY;
    }

    @Override
    public final void update() {
        // The gem falls on every update, even when input is disabled.
        position.y += Particles.fallSpeed;
        if (LevelScreen.inputEnabled && LevelScreen.instance.levelController.player.currentAnimation != GameConstants.DEATH_ANIMATION) {

            // Horizontal scrolling follows the hero's origin.x rather than GameWorld.scrollDx.
            position.x -= GameWorld.hero.origin.x;
            position.y -= GameWorld.scrollDy;

        }

        if (position.x < 0)
        {

            ObjectManager.paused = true;

        }

        if (GameWorld.homing) {

            // move towards the hero while still in the idle animation
            if (this.frame.currentAnimation == 0 && this.frame.currentAnimation != GameConstants.DEATH_ANIMATION) {
                source.x = this.position.x;
                source.y = this.position.y;
                target.x = GameWorld.hero.position.x;
                target.y = GameWorld.hero.position.y;
                // The gem moves 14 px per update toward the hero. With the hero 30 px right and 40
                // px below, it moves (8.4, 11.2).
                Vector2 direction = Vector2.normalize(Vector2.subtract(target, source));
                this.position.x += (direction.x) * 14.0F;
                this.position.y += direction.y * 14.0F;
            }
        }

        hitBox.setBounds(this, zIndex, state);
        frame.update();
    }

    @Override
    public final void paint(PolygonSpriteBatch g) {
        GameImage.drawImage(g, frame.frames[frame.currentAnimation][frame.currentFrame], (int) position.x - frame.getWidth() / 2, (int) position.y - frame.getHeight() / 2);
    }

    @Override
    public final void onKey(int state) {
        // Key state 1 pauses the object manager and clears the shared collected flag.
        if (state == 1) {

            this.state2 = state;
            ObjectManager.paused = true;
            GemPickup.collected = false;
            state2 = 0;

        }
    }

    @Override
    public final boolean collidesWith(Actor actor) {

        // Only a gem still in the idle animation is collected, so the pickup animation prevents
        // counting the same gem twice. gemCount never exceeds LevelScreen.totalGems.
        if (actor.id == 333 && frame.currentAnimation == 0) {
            if (LevelScreen.instance.levelController.player.currentAnimation == GameConstants.DEATH_ANIMATION)
                return false;
            frame.play(1, false, 1);
            collected = true;
            LevelScreen.score += 10.0F;
            if (gemCount < LevelScreen.totalGems)
                gemCount++;
            if (MainMenuScreen.soundOn)
                AudioManager.play(GameConstants.GEM);
        }
        // A gem pickup always returns false, whether or not it was collected.
        return false;
    }
}
