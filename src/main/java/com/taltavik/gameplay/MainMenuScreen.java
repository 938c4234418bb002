/*
 * Runs the start menu, which shows one of three button sets chosen by mainMenuShown and
 * moreMenuShown: play, score, help and more; then arcade, survival and back after play; then about
 * and back after more. The constructor loads the images into Assets and lays out every button,
 * then refreshButtons registers the visible set with SceneRenderer. renderSprites and onTouch
 * check the same flags, so drawing and hit tests match. Touches switch sets, toggle the shared
 * sound flag or call GameManager.changeView, while onBack only marks an exit request that the next
 * update turns into a confirmation dialog.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.Point;
import com.taltavik.engine.SpriteFont;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.PreferencesStore;

import java.io.IOException;

public final class MainMenuScreen extends GameObject {
    /**
     * Static and read by other classes, such as the power-up pickups, to decide whether to play
     * sounds; the sound button toggles it.
     */
    public static boolean soundOn = true;
    /**
     * Set as a pair when a mode is chosen: survival sets true/false, arcade sets false/true.
     */
    public static boolean survivalMode;
    public static boolean arcadeMode;
    /**
     * With moreMenuShown false, a false value here selects the about/back set; moreMenuShown true
     * overrides it for both drawing and hit tests.
     */
    boolean mainMenuShown = true;
    /**
     * Set by onBack, then consumed and cleared by the next update.
     */
    boolean exitPending = false;
    /**
     * Three percent of the screen height, fixed at construction; for a height of 480 it is (int)
     * 14.4 = 14.
     */
    int buttonSpacing = (int) (com.taltavik.engine.GameManager.screenHeight * 0.03);
    private Point playPosition = new Point();
    private Point scorePosition = new Point();
    private Point helpPosition = new Point();
    private Point morePosition = new Point();
    private Point creditsPosition = new Point();
    private Point extraPositionA = new Point();
    private Point extraPositionB = new Point();
    private Point creditsBackPosition = new Point();
    private Point extraPositionC = new Point();
    private Point extraPositionD = new Point();
    private Point soundPosition = new Point();
    private Point soundOffPosition = new Point();
    private Point survivalPosition = new Point();
    private Point arcadePosition = new Point();
    private Point moreBackPosition = new Point();
    private Point coinIconPosition = new Point();
    private Point coinTextPosition = new Point();
    SpriteFont headerFont;
    /**
     * Stored coin total, read once in the constructor and drawn beside the coin icon.
     */
    int coinCount;
    private boolean moreMenuShown;

    public MainMenuScreen() {
        if (GameManager.menuMusic == null) {
            // Music is started only when GameManager has no music object yet.
            GameManager.startMenuMusic();
        }
        try {
            // If the font fails to load, the exception is only printed and headerFont stays null.
            headerFont = new SpriteFont("font/HeaderFonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A stored value that is not an integer makes Integer.parseInt throw NumberFormatException
        // out of the constructor.
        coinCount = Integer.parseInt(PreferencesStore.readValue("StoredCoins"));
        if (GameManager.assetsLoaded && GameManager.menuMusic != null && soundOn) {
            GameManager.menuMusic.play();
        }

        moreMenuShown = false;
        Assets.menuBackground = new GameImage("MenuView/bg.png");
        Assets.playButton = new GameImage("MenuView/play.png");
        Assets.scoreButton = new GameImage("MenuView/score.png");
        Assets.helpButton = new GameImage("MenuView/help.png");
        Assets.moreButton = new GameImage("MenuView/more.png");
        Assets.coinIcon = new GameImage("MenuView/coin.png");
        Assets.aboutButton = new GameImage("MenuView/about.png");
        Assets.backButton = new GameImage("MenuView/back.png");
        Assets.soundOnButton = new GameImage("MenuView/sound.png");
        Assets.soundOffButton = new GameImage("MenuView/sound-off.png");
        Assets.survivalButton = new GameImage("MenuView/survival.png");
        Assets.arcadeButton = new GameImage("MenuView/arcade.png");

        // Buttons are centred on a point at 20% of the width and 40% of the height. For an 800x480
        // screen and a 100x60 play image, play sits at (110, 162), and score at y = 162 + 60 + 14
        // = 236.
        playPosition.x = (int) (com.taltavik.engine.GameManager.screenWidth * 0.20) - Assets.playButton.getWidth() / 2;
        playPosition.y = (int) (com.taltavik.engine.GameManager.screenHeight * 0.40) - Assets.playButton.getHeight() / 2;
        scorePosition.x = playPosition.x;
        // Each following button stacks below the one above it by that button's height plus
        // buttonSpacing, sharing the play button's x.
        scorePosition.y = playPosition.y + Assets.playButton.getHeight() + buttonSpacing;
        helpPosition.x = playPosition.x;
        helpPosition.y = scorePosition.y + Assets.scoreButton.getHeight() + buttonSpacing;
        morePosition.x = playPosition.x;
        morePosition.y = helpPosition.y + Assets.helpButton.getHeight() + buttonSpacing;

        // The about button takes the play button's centre point, and back sits one about-height
        // plus spacing below it.
        creditsPosition.x = (int) (com.taltavik.engine.GameManager.screenWidth * 0.20) - Assets.aboutButton.getWidth() / 2;
        creditsPosition.y = (int) (com.taltavik.engine.GameManager.screenHeight * 0.40) - Assets.aboutButton.getHeight() / 2;
        creditsBackPosition.x = creditsPosition.x;
        creditsBackPosition.y = creditsPosition.y + Assets.aboutButton.getHeight() + buttonSpacing;

        // Both sound images are centred at 95% of the width and 35% of the height; onTouch tests
        // only soundPosition, with the sound-on image's size, in either state.
        soundPosition.x = (int) (com.taltavik.engine.GameManager.screenWidth * 0.95) - Assets.soundOnButton.getWidth() / 2;
        soundPosition.y = (int) (com.taltavik.engine.GameManager.screenHeight * 0.35) - Assets.soundOnButton.getHeight() / 2;
        soundOffPosition.x = (int) (com.taltavik.engine.GameManager.screenWidth * 0.95) - Assets.soundOffButton.getWidth() / 2;
        soundOffPosition.y = (int) (com.taltavik.engine.GameManager.screenHeight * 0.35) - Assets.soundOffButton.getHeight() / 2;

        // Arcade takes the play button's spot, using the play image's size for centring; survival
        // and back stack below it.
        arcadePosition.x = (int) (com.taltavik.engine.GameManager.screenWidth * 0.20) - Assets.playButton.getWidth() / 2;
        arcadePosition.y = (int) (com.taltavik.engine.GameManager.screenHeight * 0.40) - Assets.playButton.getHeight() / 2;
        survivalPosition.x = arcadePosition.x;
        survivalPosition.y = arcadePosition.y + Assets.survivalButton.getHeight() + buttonSpacing;
        moreBackPosition.x = arcadePosition.x;
        moreBackPosition.y = survivalPosition.y + Assets.survivalButton.getHeight() + buttonSpacing;

        coinIconPosition.x = (int) (com.taltavik.engine.GameManager.screenWidth * 0.05f);
        coinIconPosition.y = (int) (com.taltavik.engine.GameManager.screenHeight * 0.95) - Assets.coinIcon.getHeight() / 2;
        // The icon is drawn at 1.5 scale, so starting the text two icon widths right of the icon's
        // x leaves a gap of half an icon width.
        coinTextPosition.x = coinIconPosition.x + Assets.coinIcon.getWidth() * 2;
        // The coin text is vertically centred on 95% of the height using the header font's line
        // height.
        coinTextPosition.y = (int) (com.taltavik.engine.GameManager.screenHeight * 0.95) - headerFont.lineHeight / 2;
        refreshButtons();

    }

    /**
     * Rebuilds the SceneRenderer targets for the visible set: clear and reset, size each position
     * from its image, scale the menu buttons down, add them with the sound button, and focus the
     * first one. The branch order gives moreMenuShown priority over mainMenuShown, and the about
     * set is used only when both are false.
     */
    private void refreshButtons() {
        if (mainMenuShown && !moreMenuShown) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();
            playPosition.setSizeFrom(Assets.playButton);
            scorePosition.setSizeFrom(Assets.scoreButton);
            helpPosition.setSizeFrom(Assets.helpButton);
            morePosition.setSizeFrom(Assets.moreButton);
            soundPosition.setSizeFrom(Assets.soundOnButton);
            playPosition.scaleDown();
            scorePosition.scaleDown();
            helpPosition.scaleDown();
            morePosition.scaleDown();
            SceneRenderer.add(playPosition);
            SceneRenderer.add(scorePosition);
            SceneRenderer.add(helpPosition);
            SceneRenderer.add(morePosition);
            SceneRenderer.add(soundPosition);
            SceneRenderer.focus(playPosition);
        } else if (moreMenuShown) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();
            arcadePosition.setSizeFrom(Assets.arcadeButton);
            survivalPosition.setSizeFrom(Assets.survivalButton);
            moreBackPosition.setSizeFrom(Assets.backButton);
            soundPosition.setSizeFrom(Assets.soundOnButton);
            arcadePosition.scaleDown();
            survivalPosition.scaleDown();
            moreBackPosition.scaleDown();
            SceneRenderer.add(arcadePosition);
            SceneRenderer.add(survivalPosition);
            SceneRenderer.add(moreBackPosition);
            SceneRenderer.add(soundPosition);
            SceneRenderer.focus(arcadePosition);
        } else if (!mainMenuShown) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();
            creditsBackPosition.setSizeFrom(Assets.backButton);
            creditsPosition.setSizeFrom(Assets.aboutButton);
            soundPosition.setSizeFrom(Assets.soundOnButton);
            creditsPosition.scaleDown();
            creditsBackPosition.scaleDown();
            SceneRenderer.add(creditsBackPosition);
            SceneRenderer.add(creditsPosition);
            SceneRenderer.add(soundPosition);
            SceneRenderer.focus(creditsPosition);
        }
    }

    @Override
    public final void update() {
        if (exitPending) {
            // Option index 0 is "yes", which stops the music when sound is on and then shuts down
            // the platform; any other answer leaves the menu as it was.
            int option = PlatformService.showDialog("Exit",
                    "Are you sure you want to quit?",
                    new String[]{"yes", "no"});

            if (option == 0) {
                if (soundOn) {
                    GameManager.stopMenuMusic();
                }
                PlatformService.shutdown();
            }
            // Cleared whatever the answer, so each back press shows the dialog at most once.
            exitPending = false;
        }
    }

    @Override
    public final void renderSprites(PolygonSpriteBatch polygonSpriteBatch) {
        GameImage.drawImage(polygonSpriteBatch, Assets.menuBackground, 0, 0);
        // Coin icon and count are drawn at 1.5 scale on every set; the sound button shows the
        // image that matches soundOn.
        GameImage.drawScaled(polygonSpriteBatch, Assets.coinIcon, (int) coinIconPosition.x, (int) coinIconPosition.y, 1.5f, 1.5f);
        headerFont.drawScaled(String.valueOf(coinCount), polygonSpriteBatch, (int) coinTextPosition.x, (int) coinTextPosition.y, 1.5f);
        if (soundOn) {
            GameImage.drawImage(polygonSpriteBatch, Assets.soundOnButton, (int) soundPosition.x, (int) soundPosition.y);
        } else {
            GameImage.drawImage(polygonSpriteBatch, Assets.soundOffButton, (int) soundOffPosition.x, (int) soundOffPosition.y);
        }
        // Checked before mainMenuShown, matching refreshButtons and onTouch.
        if (moreMenuShown) {
            GameImage.drawImage(polygonSpriteBatch, Assets.survivalButton, (int) survivalPosition.x, (int) survivalPosition.y);
            GameImage.drawImage(polygonSpriteBatch, Assets.arcadeButton, (int) arcadePosition.x, (int) arcadePosition.y);
            GameImage.drawImage(polygonSpriteBatch, Assets.backButton, (int) moreBackPosition.x, (int) moreBackPosition.y);
        } else if (mainMenuShown) {
            GameImage.drawImage(polygonSpriteBatch, Assets.playButton, (int) playPosition.x, (int) playPosition.y);
            GameImage.drawImage(polygonSpriteBatch, Assets.scoreButton, (int) scorePosition.x, (int) scorePosition.y);
            GameImage.drawImage(polygonSpriteBatch, Assets.helpButton, (int) helpPosition.x, (int) helpPosition.y);
            GameImage.drawImage(polygonSpriteBatch, Assets.moreButton, (int) morePosition.x, (int) morePosition.y);
        } else {
            GameImage.drawImage(polygonSpriteBatch, Assets.aboutButton, (int) creditsPosition.x, (int) creditsPosition.y);
            // Back is drawn at the same spot computed for creditsBackPosition: one about-height
            // plus spacing below the about button.
            GameImage.drawImage(polygonSpriteBatch, Assets.backButton, (int) creditsPosition.x, (int) (creditsPosition.y + Assets.aboutButton.getHeight() + buttonSpacing));
        }
    }

    @Override
    public final void renderFront(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public final void onKey(int keyCode) {

    }

    @Override
    public final void onKeyReleased(int keyCode) {

    }

    @Override
    public final void onTouch(int x, int y) {
        // The sound toggle is tested before, and apart from, the menu sets, with inclusive bounds,
        // so a touch on it still falls through to the button checks below.
        if (x >= soundPosition.x && x <= soundPosition.x + Assets.soundOnButton.getWidth()
                && y >= soundPosition.y && y <= soundPosition.y + Assets.soundOnButton.getHeight()) {
            soundOn = !soundOn;
            if (!soundOn) {
                // The click sound plays before the music changes in both branches, whatever the
                // new soundOn value.
                GameManager.playClickSound();
                GameManager.pauseMenuMusic();
            } else {
                GameManager.playClickSound();
                GameManager.resumeMenuMusic();
            }
        }
        if (moreMenuShown) {
            if (x >= survivalPosition.x && x <= survivalPosition.x + Assets.survivalButton.getWidth()
                    && y >= survivalPosition.y && y <= survivalPosition.y + Assets.survivalButton.getHeight()) {
                // The view switch comes before the mode flags are set; each mode button leaves
                // survivalMode and arcadeMode opposite to each other.
                GameManager.changeView(2000);
                if (soundOn) {
                    GameManager.playClickSound();
                }
                moreMenuShown = false;
                survivalMode = true;
                arcadeMode = false;
            } else if (x >= arcadePosition.x && x <= arcadePosition.x + Assets.arcadeButton.getWidth()
                    && y >= arcadePosition.y && y <= arcadePosition.y + Assets.arcadeButton.getHeight()) {
                GameManager.changeView(6000);
                if (soundOn) {
                    GameManager.playClickSound();
                }
                moreMenuShown = false;
                survivalMode = false;
                arcadeMode = true;
            } else if (x >= moreBackPosition.x && x <= moreBackPosition.x + Assets.backButton.getWidth()
                    && y >= moreBackPosition.y && y <= moreBackPosition.y + Assets.backButton.getHeight()) {
                // Back from the mode set: mainMenuShown is set true and moreMenuShown is cleared
                // before the targets are rebuilt, so refreshButtons picks the main set.
                mainMenuShown = true;
                Log.logRaw("Back Button Pressed");
                if (soundOn) {
                    GameManager.playClickSound();
                }
                moreMenuShown = false;
                refreshButtons();
            }
        } else if (mainMenuShown) {
            // Play opens the arcade/survival set rather than changing view.
            if (x >= playPosition.x && x <= playPosition.x + Assets.playButton.getWidth()
                    && y >= playPosition.y && y <= playPosition.y + Assets.playButton.getHeight()) {
                Log.logRaw("More Button Pressed");
                moreMenuShown = true;
                refreshButtons();
                if (soundOn) {
                    GameManager.playClickSound();
                }
            } else if (x >= morePosition.x && x <= morePosition.x + Assets.moreButton.getWidth()
                    && y >= morePosition.y && y <= morePosition.y + Assets.moreButton.getHeight()) {
                // The more button shows the about/back set by clearing mainMenuShown.
                Log.logRaw("More Button Pressed");
                mainMenuShown = false;
                refreshButtons();
                if (soundOn) {
                    GameManager.playClickSound();
                }
            } else if (x >= scorePosition.x && x <= scorePosition.x + Assets.scoreButton.getWidth()
                    && y >= scorePosition.y && y <= scorePosition.y + Assets.scoreButton.getHeight()) {
                // Score opens view 5000 and help opens view 3000; neither changes the menu flags.
                GameManager.changeView(5000);
                Log.logRaw("score Button Pressed");
                if (soundOn) {
                    GameManager.playClickSound();
                }
            } else if (x >= helpPosition.x && x <= helpPosition.x + Assets.helpButton.getWidth()
                    && y >= helpPosition.y && y <= helpPosition.y + Assets.helpButton.getHeight()) {
                Log.logRaw("help Button Pressed");
                GameManager.changeView(3000);
                if (soundOn) {
                    GameManager.playClickSound();
                }
            }
        } else {
            // About/back set: back restores the main set, and about opens view 4000.
            if (x >= creditsBackPosition.x && x <= creditsBackPosition.x + Assets.backButton.getWidth()
                    && y >= creditsBackPosition.y && y <= creditsBackPosition.y + Assets.backButton.getHeight()) {
                mainMenuShown = true;
                refreshButtons();
                Log.logRaw("Back Button Pressed");
                if (soundOn) {
                    GameManager.playClickSound();
                }
            } else if (x >= creditsPosition.x && x <= creditsPosition.x + Assets.aboutButton.getWidth()
                    && y >= creditsPosition.y && y <= creditsPosition.y + Assets.aboutButton.getHeight()) {
                GameManager.changeView(4000);
                Log.logRaw("credits Button Pressed");
                if (soundOn) {
                    GameManager.playClickSound();
                }
            }
            mainMenuShown = true;
            Log.logRaw("more_games Button Pressed");
        }
    }

    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {

    }

    @Override
    public final void onTouchDragged(int x, int y) {

    }

    @Override
    public final void onBack() {
        // Back on the main set asks to quit (update shows the exit dialog). Otherwise it always
        // returns to the main set: mainMenuShown is forced true, moreMenuShown is cleared, and the
        // scene is rebuilt.
        exitPending = mainMenuShown && !moreMenuShown;
        // The first refreshButtons call still sees the old moreMenuShown; the second, made after
        // it is cleared, registers the main set.
        if (!mainMenuShown) {
            mainMenuShown = true;
        }
        refreshButtons();
        if (mainMenuShown) {
            moreMenuShown = false;
        }
        refreshButtons();
    }

    @Override
    public final void onPause() {
        // The music is stopped only after assets load; onResume resumes it only when sound is on.
        if (GameManager.assetsLoaded && GameManager.menuMusic != null) {
            GameManager.menuMusic.stop();
        }
    }

    @Override
    public final void onResume() {
        if (GameManager.assetsLoaded && GameManager.menuMusic != null && soundOn) {
            GameManager.menuMusic.play();
        }
    }

    @Override
    public final void destroy() {

        // Drops the references to the layout points and the header font.
        scorePosition = null;
        helpPosition = null;
        morePosition = null;
        creditsPosition = null;
        extraPositionA = null;
        extraPositionB = null;
        creditsBackPosition = null;
        playPosition = null;
        extraPositionC = null;
        extraPositionD = null;
        soundPosition = null;
        soundOffPosition = null;
        coinIconPosition = null;
        coinTextPosition = null;
        headerFont = null;
    }

    @Override
    public final void onSwipe(int direction) {

    }
}
