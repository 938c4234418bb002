package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.GameState;
import com.taltavik.engine.Message;
import com.taltavik.engine.Point;
import com.taltavik.engine.TileMap;
import com.taltavik.engine2.GameImage;

/**
 * Checkpoint marker. When it reaches the hero's left edge, it snapshots gems, score and coins and
 * shows a "checkpoint" message.
 */
public final class CheckpointTrigger extends Actor {
    public static boolean saved = false;
    public static boolean reached;
    public static int savedGems = 0;
    public static int savedScore = 0;
    public static int savedCoins = 0;

    public CheckpointTrigger(int i, int j, boolean flag) {
        position = new Point();
        position.x = i;
        // reached is static, so the most recently built checkpoint decides which image every
        // checkpoint draws.
        reached = flag;
        // Centers the image so its bottom sits at j + tileHeight.
        position.y = (TileMap.tileHeight + j) - Assets.checkpointImage.getHeight() / 2;
    }

    @Override
    public void update() {
        // Scrolls with the world except while the player plays the explosion animation.
        if (LevelScreen.inputEnabled && LevelScreen.instance.levelController.player.animationId != GameConstants.explosionAnim) {
            position.x -= GameWorld.hero.origin.x;
            position.y -= GameWorld.scrollSpeed;
        }
        try {
            if (position.x <= GameWorld.hero.position.x - GameWorld.hero.frame.getWidth() / 2) {
                // saved is shared by all checkpoints. While it is true, no checkpoint snapshots
                // again or shows the message.
                if (!saved) {
                    savedGems = GemPickup.gemCount;
                    savedScore = Hazard.score;
                    savedCoins = LevelScreen.coinsCollected;
                    if (MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.state2)) {
                        AudioManager.play(GameConstants.state2);
                    }
                    GameState.messageQueue.font = LevelScreen.instance.checkpointFont;
                    LevelScreen level = LevelScreen.instance;
                    float f = (float) GameManager.screenWidth * 0.5F;
                    float f1 = (float) GameManager.screenHeight * 0.5F;

                    // Centered on screen using the width of "checkpoint" in level.font, although
                    // the message is drawn with checkpointFont.
                    Point point = new Point(f - level.font.getStringWidth("checkpoint") / 2, f1 - level.font.height / 2);

                    Point velocity = new Point(0.0F, -700F);
                    GameState.messageQueue.messages.add(new Message("checkpoint", point, velocity));
                }
                saved = true;
            }
        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonspritebatch) {
        if (reached) {
            GameImage.drawImage(polygonspritebatch, Assets.checkpointReachedImage, (int) position.x - Assets.checkpointReachedImage.getWidth() / 2, (int) position.y - Assets.checkpointReachedImage.getHeight() / 2);
        } else {
            GameImage.drawImage(polygonspritebatch, Assets.checkpointImage, (int) position.x - Assets.checkpointImage.getWidth() / 2, (int) position.y - Assets.checkpointImage.getHeight() / 2);
        }
    }

    @Override
    public void onKey(int i) {
    }

    @Override
    public boolean collidesWith(Actor actor) {
        return false;
    }
}
