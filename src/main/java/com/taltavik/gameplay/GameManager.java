/*
 * Starts the game and switches between screens. initGame sets the log level, loads the keyboard
 * Spine skeleton once, loads the fonts and installs the splash screen as the engine's current
 * canvas. It then loads the click sound, the level progress and the stored coins, user name and
 * top score from preferences. The screens read the static fields it fills, and assetsLoaded
 * together with menuMusic decides whether music and the click sound can play, so initGame must run
 * first. changeView destroys the engine's current canvas and builds the screen that matches a
 * numeric view id.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.base.BaseObject;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.SpriteFont;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.MusicPlayer;
import com.taltavik.engine2.PreferencesStore;
import com.taltavik.engine2.SoundClip;

public final class GameManager extends BaseObject {
    public static SpriteFont gameplayFont;
    static SpriteFont menuFont;
    public static MusicPlayer menuMusic;
    public static int maxCoins;
    public static SoundClip clickSound;
    public static boolean assetsLoaded = false;
    public static int storedCoins;
    public static String userName;
    public static int topScore;
    public static TextureAtlas keyboardAtlas;
    public static SkeletonData keyboardSkeleton;
    /**
     * Holds the last id passed to changeView, and -1 until the first switch.
     */
    private static int currentView = -1;

    public static void initGame() {
        new GameManager();
        Log.logLevel = 135;
        Log.logRaw("start game");
        // The atlas and skeleton load only on the first call, and later calls reuse them.
        // SkeletonJson resolves attachments from the atlas, so the atlas must exist first.
        if (keyboardAtlas == null) {
            keyboardAtlas = GameImage.loadAtlas("Images/dialogBox/keyBoardskeleton/skeleton" + ".atlas");
            SkeletonJson skeletonJson = new SkeletonJson(keyboardAtlas);
            // The scale has to be set before readSkeletonData, because it is applied while the
            // data is read; 0.2 shrinks every bone and attachment to a fifth.
            skeletonJson.setScale(0.2F);
            keyboardSkeleton = skeletonJson.readSkeletonData(Gdx.files.internal("Images/dialogBox/keyBoardskeleton/skeleton" + ".json"));
        }
        try {
            gameplayFont = new SpriteFont("font/font_gameplay");
            menuFont = new SpriteFont("font/fonts");
            // This is set only after both fonts load. If either constructor throws, the outer
            // catch skips the splash screen, the sound and the preferences, and assetsLoaded stays
            // false.
            assetsLoaded = true;

            try {
                com.taltavik.engine.GameManager.currentCanvas = new SplashScreen();

                maxCoins = 99;
                // The click sound has its own catch, so a failed load leaves clickSound null and
                // loading goes on; playClickSound checks for null.
                try {
                    clickSound = new SoundClip("/Audio/click.ogg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LevelData.loadLevelData();
                String storedCoinsText = PreferencesStore.readValue("StoredCoins");
                // Missing stored coins are treated as a first run. Defaults are written for all
                // three keys, so the userName and topScore reads below find values and parseInt
                // gets "0".
                if (storedCoinsText == null) {
                    PreferencesStore.saveValue("StoredCoins", "0");
                    PreferencesStore.saveValue("userName", "Player");
                    PreferencesStore.saveValue("topScore", "0");
                    storedCoins = 0;
                } else {
                    storedCoins = Integer.parseInt(storedCoinsText);
                }
                userName = PreferencesStore.readValue("userName");
                topScore = Integer.parseInt(PreferencesStore.readValue("topScore"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startMenuMusic() {
        try {
            menuMusic = new MusicPlayer("/Audio/menu.ogg");
            // Each call builds a new player, which starts only when assets are loaded and sound is
            // on in the main menu.
            if (assetsLoaded && MainMenuScreen.soundOn) {
                menuMusic.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopMenuMusic() {
        // Stopping releases the player and drops it, while pauseMenuMusic keeps it so that
        // resumeMenuMusic can play it again.
        if (menuMusic != null) {
            menuMusic.stop();
            menuMusic.release();
            menuMusic = null;
        }
    }

    public static void resumeMenuMusic() {
        if (assetsLoaded && menuMusic != null && MainMenuScreen.soundOn) {
            menuMusic.play();
        }
    }

    public static void pauseMenuMusic() {
        if (assetsLoaded && menuMusic != null) {
            menuMusic.stop();
        }
    }

    public static void playClickSound() {
        if (assetsLoaded && clickSound != null) {
            clickSound.play();
        }
    }

    public static void changeView(int newView) {
        // The old canvas is detached and destroyed before the new one is built, so its destroy
        // runs before the new view's constructor.
        GameObject previousView = com.taltavik.engine.GameManager.currentCanvas;
        com.taltavik.engine.GameManager.currentCanvas = null;
        if (previousView != null) {
            previousView.destroy();
        }

        currentView = newView;
        Log.logRaw("change2:" + newView);
        com.taltavik.engine.GameManager.activeView = newView;
        // Ids map to screens: 1000 MainMenuScreen, 2000 LevelScreen, 3000 HelpView, 4000
        // CreditsScreen, 5000 HighScoresScreen, 6000 LevelSelectView and 215 HtmlSupportView. Any
        // other id leaves currentCanvas null.
        if (newView == 1000) {
            com.taltavik.engine.GameManager.currentCanvas = new MainMenuScreen();
        } else if (newView == 2000) {
            com.taltavik.engine.GameManager.currentCanvas = new LevelScreen();

        } else if (newView == 3000) {
            com.taltavik.engine.GameManager.currentCanvas = new HelpView();

        } else if (newView == 4000) {
            com.taltavik.engine.GameManager.currentCanvas = new CreditsScreen();

        } else if (newView == 5000) {
            com.taltavik.engine.GameManager.currentCanvas = new HighScoresScreen();

        } else if (newView == 6000) {
            com.taltavik.engine.GameManager.currentCanvas = new LevelSelectView();


        } else if (newView == 215) {

            // If this view fails to construct, the exception is caught and currentCanvas stays
            // null.
            try {
                Log.log("html support view called", (short) 1);
                com.taltavik.engine.GameManager.currentCanvas = new HtmlSupportView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
