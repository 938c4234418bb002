/*
 * Holds the game's images and sprite frame arrays in public static fields that other code reads
 * and replaces directly. loadFrames fills all eleven SpriteFrame arrays from resource paths, and
 * loadBackground creates backgroundImage. The other GameImage fields get no value in this class.
 * Because the fields are static, each load replaces the reference every reader sees, so loading
 * has to finish before anything draws from them.
 */
package com.taltavik.gameplay;

import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.SpriteFrame;

import java.io.IOException;

/**
 * Final and made only of static members, so it acts as one shared registry for the whole program
 * rather than something to instantiate.
 */
public final class Assets {

    /**
     * None of the GameImage fields from here down to levelImage12 is assigned in this class,
     * backgroundImage excepted.
     */
    public static GameImage menuBackground;
    public static GameImage playButton;
    public static GameImage scoreButton;
    public static GameImage helpButton;
    public static GameImage moreButton;
    public static GameImage coinIcon;
    public static GameImage aboutButton;
    public static GameImage backButton;
    public static GameImage soundOnButton;
    public static GameImage soundOffButton;
    public static GameImage survivalButton;
    public static GameImage arcadeButton;
    public static GameImage soundOnIcon;
    /**
     * Filled by loadFrames from "Star/blow", like the other SpriteFrame arrays.
     */
    public static SpriteFrame[] blowFrames;
    public static GameImage soundOffIcon;
    public static GameImage gameOverImage;
    public static GameImage nameScoreImage;
    public static GameImage showRankImage;
    public static GameImage tapToChangeImage;
    public static GameImage restartImage;
    public static GameImage quitImage;
    public static GameImage nextImage;
    public static GameImage starImage;
    public static GameImage noStarImage;
    public static GameImage levelCompleteImage;
    public static GameImage pauseImage;
    public static GameImage trailImage1;
    public static GameImage trailImage2;
    public static GameImage trailImage3;
    public static SpriteFrame[] starPowerFrames;
    public static SpriteFrame[] coinFrames;
    public static SpriteFrame[] blow2Frames;
    public static SpriteFrame[] shieldFrames;
    public static SpriteFrame[] hurdles2Frames;
    public static SpriteFrame[] crystalBrownFrames;
    public static SpriteFrame[] hurdlesFrames;
    public static SpriteFrame[] hurdleRedFrames;
    public static SpriteFrame[] spikeExplodeFrames;
    public static SpriteFrame[] magnetFrames;
    public static GameImage backgroundImage;
    public static GameImage pausedImage;
    public static GameImage resumeImage;
    public static GameImage pauseRestartImage;
    public static GameImage pauseQuitImage;
    public static GameImage backButtonImage;
    public static GameImage iconImage;
    public static GameImage scorePowerImage;
    public static GameImage hurdlesImage;
    public static GameImage levelFailedStar;
    public static GameImage levelFailedBg;
    public static GameImage allGemsImage;
    public static GameImage hurdlesBrokenImage;
    public static GameImage noDieImage;
    public static GameImage checkPointImage2;
    public static GameImage checkPointImage1;
    public static GameImage endPointImage;
    public static GameImage levelImage1, levelImage2, levelImage3, levelImage4, levelImage5, levelImage6, levelImage7, levelImage8, levelImage9, levelImage10, levelImage11, levelImage12;

    /**
     * Loads the arrays in a fixed order inside one try block. If a load throws IOException, the
     * stack trace is printed and every array after it keeps its previous value (null on a first
     * call). The caller gets no error.
     */
    public static void loadFrames() {
        try {
            Assets.starPowerFrames = SpriteFrame.load("Star/socre_power");
            Assets.coinFrames = SpriteFrame.load("coin/coin");
            Assets.blowFrames = SpriteFrame.load("Star/blow");
            Assets.blow2Frames = SpriteFrame.load("Star/blow2");
            Assets.shieldFrames = SpriteFrame.load("shield/shield");
            Assets.magnetFrames = SpriteFrame.load("magnet/magnet");
            Assets.hurdles2Frames = SpriteFrame.load("Obstacle/hurdles_2");
            Assets.crystalBrownFrames = SpriteFrame.load("Obstacle/crystal_brown");
            Assets.hurdlesFrames = SpriteFrame.load("Obstacle/hurdles");
            Assets.hurdleRedFrames = SpriteFrame.load("Obstacle/hurdle_red");
            Assets.spikeExplodeFrames = SpriteFrame.load("Obstacle/Spike_Explode");
        } catch (IOException e) {
            // The failure is only printed, so callers have to cope with null frame arrays
            // themselves.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new GameImage on each call and replaces the reference. GameWorld.onAnimationEnd
     * calls it right after LevelScreen.releaseBackground on both survival death paths.
     */
    public static void loadBackground() {
        backgroundImage = new GameImage("/background.png");
    }
}
