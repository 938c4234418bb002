/*
 * Holds process-wide animation indices, screen-fraction layout values and numeric sound ids shared
 * by the gameplay actors. Each animation index stays 0 until loadAnimations looks it up by name,
 * so loadAnimations must run before actors compare their animation ids against these fields. The
 * layout values are computed from GameManager's screen size when the class is first initialized.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.ArrayUtils;
import com.taltavik.engine.GameManager;

public final class GameConstants {

    public static int runAnim;
    public static int jumpUpAnim;
    public static int jumpCurveAnim;
    public static int jumpCurve2Anim;
    public static int jumpDownAnim;
    public static int dashAnim;
    public static int idleAnim;
    public static int spawnAnim;
    public static int explosionAnim;
    public static int baseIndex = 0;
    /**
     * Example: a screen width of 800 gives wideWidth 640 and narrowWidth 160. Being final, they
     * keep these values even if the screen size changes later.
     */
    public static final int wideWidth = (int) (GameManager.screenWidth * 0.8D);
    
    public static final int narrowWidth = (int) (GameManager.screenWidth * 0.2D);
    /**
     * Unlike the other layout values, topHeight is not final and can be reassigned.
     */
    public static int topHeight = (int) (GameManager.screenHeight * 0.2D);
    
    public static final int bottomY = (int) (GameManager.screenHeight * 0.8D);
    /**
     * Each id is a separate Integer object, passed to AudioManager's play and isPlaying.
     */
    public static final Integer SOUND_RUN = new Integer(1);
    public static final Integer SOUND_CHECKPOINT = new Integer(2);
    public static final Integer SOUND_DESTROY = new Integer(3);
    public static final Integer SOUND_JUMP = new Integer(4);
    public static final Integer SOUND_LEVEL_CLEARED = new Integer(5);
    public static final Integer SOUND_DASH = new Integer(6);
    public static final Integer SOUND_POWER_UP = new Integer(7);
    public static final Integer SOUND_GEM = new Integer(8);
    public static final Integer SOUND_COIN = new Integer(9);
    public static final Integer SOUND_PLAYER_DIE = new Integer(10);
    public static final Integer SOUND_GAME_OVER = new Integer(11);
    public static final Integer SOUND_WHINNY = new Integer(12);
    public static final Integer SOUND_MENU = new Integer(13);

    public static void loadAnimations() {
        runAnim = ArrayUtils.findAnimation("run");
        jumpUpAnim = ArrayUtils.findAnimation("Jumpgoingup-loop");
        jumpCurveAnim = ArrayUtils.findAnimation("JumpCurve");
        jumpCurve2Anim = ArrayUtils.findAnimation("JumpCurve2");
        jumpDownAnim = ArrayUtils.findAnimation("Jumpcomingdown-loop");
        dashAnim = ArrayUtils.findAnimation("dash");
        idleAnim = ArrayUtils.findAnimation("idle2");
        spawnAnim = ArrayUtils.findAnimation("spawn");
        explosionAnim = ArrayUtils.findAnimation("explosion");
    }
}
