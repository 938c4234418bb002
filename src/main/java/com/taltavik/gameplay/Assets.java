package com.taltavik.gameplay;

import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.SpriteFrame;

import java.io.IOException;

/**
 * Static holder for images and sprite-frame sets shared across the game. Each field stays null
 * until its loader has run.
 */
public final class Assets {

    public static GameImage image01;
    public static GameImage image02;
    public static GameImage image03;
    public static GameImage image04;
    public static GameImage image05;
    public static GameImage image06;
    public static GameImage image07;
    public static GameImage image08;
    public static GameImage image09;
    public static GameImage image10;
    public static GameImage image11;
    public static GameImage image12;
    public static GameImage image13;
    public static SpriteFrame[] blowFrames;
    public static GameImage image14;
    public static GameImage image15;
    public static GameImage image16;
    public static GameImage image17;
    public static GameImage image18;
    public static GameImage image19;
    public static GameImage image20;
    public static GameImage image21;
    public static GameImage image22;
    public static GameImage image23;
    public static GameImage image24;
    public static GameImage image25;
    public static GameImage image26;
    public static GameImage image27;
    public static GameImage image28;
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
    public static GameImage image29;
    public static GameImage image30;
    public static GameImage image31;
    public static GameImage image32;
    public static GameImage image33;
    public static GameImage image34;
    public static GameImage image35;
    public static GameImage image36;
    public static GameImage image37;
    public static GameImage image38;
    public static GameImage image39;
    public static GameImage image40;
    public static GameImage image41;
    public static GameImage image42;
    public static GameImage image43;

    public static void loadFrames() {
        // A single IOException stops the remaining loads. Every set after the failing one keeps
        // its previous value, which is null on the first load.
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
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh image on each call. onKey calls this right after
     * LevelScreen.releaseBackground when a survival run ends, whether or not a revive follows.
     */
    public static void loadBackground() {
        backgroundImage = new GameImage("/background.png");
    }
}
