/*
 * Places the end-of-level marker relative to a tile row and scrolls it left with the world. Once
 * it nears the right edge, update sets the static arrived flag, pauses the music and plays the
 * cleared sound, and paint pins the image at that edge. arrived and instance are static, so one
 * banner is tracked at a time, and the constructor does not reset arrived.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.Point;
import com.taltavik.engine.TileMap;
import com.taltavik.engine2.GameImage;

/**
 * End-of-level banner with id 444. Once it comes within its own width of the right edge, it sets
 * arrived, stops the level music and plays sound SOUND_LEVEL_CLEARED.
 */
public final class Banner extends Actor {

    public static boolean arrived = false;
    public static Banner instance;

    public Banner(int x, int y) {
        instance = this;
        id = 444;
        position = new Point();
        position.x = x;

        // The image center sits 50 pixels above y + tileHeight, or 100 pixels above it for the
        // levels listed below.
        position.y = (TileMap.tileHeight + y) - Assets.endPointImage.getHeight() / 2 - 50;
        if (LevelData.currentLevel == 19 || LevelData.currentLevel == 24 || LevelData.currentLevel == 28 || LevelData.currentLevel == 29 || LevelData.currentLevel == 5) {
            position.y = (TileMap.tileHeight + y) - Assets.endPointImage.getHeight() / 2 - 100;
        }
    }

    @Override
    public void update() {
        // Horizontal scrolling stops once arrived is set or while the world's explosion animation
        // plays. The vertical correction is applied either way.
        if (!arrived && GameWorld.instance.animation.animationId != GameConstants.explosionAnim) {
            position.x -= GameWorld.instance.velocity.x;
        }
        position.y -= GameWorld.scrollCorrection;
        try {
            if (position.x < GameManager.screenWidth - Assets.endPointImage.getWidth() && GameWorld.instance.animation.animationId != GameConstants.explosionAnim) {
                arrived = true;
                if (LevelScreen.instance.music != null) {
                    LevelScreen.instance.music.pause();
                }
                // The isPlaying check keeps the sound from restarting on each later frame that
                // still meets the condition.
                if (MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_LEVEL_CLEARED)) {
                    AudioManager.play(GameConstants.SOUND_LEVEL_CLEARED);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonspritebatch) {
        // Example: with screenWidth 800 and an image 120 wide, the banner is drawn at x 680 once
        // position.x drops below 680.
        if (position.x < GameManager.screenWidth - Assets.endPointImage.getWidth()) {
            GameImage.drawImage(polygonspritebatch, Assets.endPointImage, GameManager.screenWidth - Assets.endPointImage.getWidth(), (int) position.y);
        } else {
            GameImage.drawImage(polygonspritebatch, Assets.endPointImage, (int) position.x, (int) position.y);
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
