/*
 * Scrolls a checkpoint marker with the world. The first time the marker reaches the trigger line,
 * it copies the gem, broken-obstacle and coin counters into static fields, plays the checkpoint
 * sound and queues a centered message. The static saved flag gates the snapshot, so only the first
 * checkpoint passed records anything while saved stays true, and nothing shown here clears it.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.Message;
import com.taltavik.engine.Point;
import com.taltavik.engine.TileMap;
import com.taltavik.engine2.GameImage;

/**
 * Checkpoint marker. When it reaches the hero's left edge, it snapshots gems, broken obstacles and coins and
 * shows a "checkpoint" message.
 */
public final class CheckpointTrigger extends Actor {
    /**
     * Set on every frame the marker is past the trigger line, after the snapshot taken on the
     * first such frame.
     */
    public static boolean saved = false;
    public static boolean bonusLevel;
    /**
     * These hold the counter values as copied at the snapshot. This class never reads them back.
     */
    public static int savedGems = 0;
    public static int savedBrokenObstacles = 0;
    public static int savedCoins = 0;

    public CheckpointTrigger(int x, int y, boolean isBonusLevel) {
        position = new Point();
        position.x = x;
        // bonusLevel is static, so the most recently built checkpoint decides which image every
        // checkpoint draws.
        bonusLevel = isBonusLevel;
        // Centers the image so its bottom sits at y + tileHeight.
        position.y = (TileMap.tileHeight + y) - Assets.checkPointImage1.getHeight() / 2;
    }

    @Override
    public void update() {
        // While input is off or the hero's explosion plays, both scrolling and the vertical
        // correction stop, so the marker holds still on screen.
        if (LevelScreen.inputEnabled && LevelScreen.instance.hero.animation.animationId != GameConstants.explosionAnim) {
            position.x -= GameWorld.instance.velocity.x;
            position.y -= GameWorld.scrollCorrection;
        }
        try {
            // The trigger line is the world's x minus half its animation width. Example: x 200 and
            // width 80 put it at 160.
            if (position.x <= GameWorld.instance.position.x - GameWorld.instance.animation.getWidth() / 2) {
                if (!saved) {
                    savedGems = GemPickup.gemCount;
                    savedBrokenObstacles = Hazard.brokenObstacles;
                    savedCoins = LevelScreen.coinsCollected;
                    if (MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_CHECKPOINT)) {
                        AudioManager.play(GameConstants.SOUND_CHECKPOINT);
                    }
                    com.taltavik.engine.GameWorld.messageQueue.font = LevelScreen.instance.checkpointFont;
                    LevelScreen level = LevelScreen.instance;
                    // Example: an 800 by 480 screen, a text width of 200 and a line height of 40
                    // place the message at 300, 220.
                    float centerX = GameManager.screenWidth * 0.5F;
                    float centerY = GameManager.screenHeight * 0.5F;

                    // Centered on screen using the width of "checkpoint" in checkpointFont, the
                    // font the message is drawn with.
                    Point point = new Point(centerX - level.checkpointFont.measureWidth("checkpoint") / 2, centerY - level.checkpointFont.lineHeight / 2);

                    Point velocity = new Point(0.0F, -700F);
                    com.taltavik.engine.GameWorld.messageQueue.messages.add(new Message("checkpoint", point, velocity));
                }
                saved = true;
            }
        } catch (Exception exception) {

            // The exception is printed and does not propagate out of update.
            exception.printStackTrace();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonspritebatch) {
        // checkPointImage2 is used when bonusLevel is set, otherwise checkPointImage1, and either
        // is drawn centered on position.
        if (bonusLevel) {
            GameImage.drawImage(polygonspritebatch, Assets.checkPointImage2, (int) position.x - Assets.checkPointImage2.getWidth() / 2, (int) position.y - Assets.checkPointImage2.getHeight() / 2);
        } else {
            GameImage.drawImage(polygonspritebatch, Assets.checkPointImage1, (int) position.x - Assets.checkPointImage1.getWidth() / 2, (int) position.y - Assets.checkPointImage1.getHeight() / 2);
        }
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public boolean collidesWith(Actor actor) {
        return false;
    }
}
