/*
 * Runs one gameplay session as a state machine that is driven once per frame. The constructor sets
 * state 700, and update uses that state to load fonts, images, the tile map and the spawn point
 * before moving to play (100), or to the help screen (1200) for levels 0 and 1. In play, update
 * advances actors, floating messages and hero collisions and handles falls, while renderSprites
 * draws the current state and also detects the level-complete condition and awards stars. onKey,
 * onTouch and onBack move between the menu states. Much of the state is static and shared with
 * other gameplay classes, and destroy clears or resets it and loads the click sound again.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.Message;
import com.taltavik.engine.MessageQueue;
import com.taltavik.engine.Point;
import com.taltavik.engine.ScrollingBackground;
import com.taltavik.engine.SpriteFont;
import com.taltavik.engine.TileMap;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.MusicPlayer;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.PreferencesStore;
import com.taltavik.engine2.SoundClip;

import java.io.IOException;

/**
 * Gameplay screen run as a state machine on the static field state: 700 loads the level, 1200
 * shows the help image, 100 is play, 200 is the pause menu, 600 is level complete, 1300 is the
 * screen after level 30, 500 is game over with name and score, 1000 is game over after the last
 * life, 1100 offers a paid revive, and 900 shows a continue prompt. Many fields are static, so
 * they outlive one screen; destroy resets the ones the next level depends on.
 */
public final class LevelScreen extends GameObject {
    /**
     * Set to 700 by the constructor. update, renderSprites and every input handler branch on it,
     * so a value that a handler does not test is ignored by that handler.
     */
    public static int state;
    /**
     * Top-left corner that centers Assets.backgroundImage on the screen, computed during loading
     * from the screen size and the image size.
     */
    public static int backgroundX;
    public static int backgroundY;
    public static int totalGems;
    /**
     * This class only reads it: renderSprites divides Hazard.brokenObstacles by it for the
     * obstacle star and shows it as the HUD's second denominator.
     */
    public static int totalObstacles;
    /**
     * Set true when at least 70% of the gems were collected at level complete. It is set only to
     * true here and stays true after that.
     */
    public static boolean gemsBonus;
    public static boolean obstaclesBonus;
    /**
     * Set true on the frame the hero falls off the screen, and set back to false at the end of a
     * successful loseLife pass.
     */
    public static boolean levelEnding;
    /**
     * Set true at level complete when lives is still 5, which means loseLife never ran during the
     * level.
     */
    public static boolean allLivesBonus;
    /**
     * Coins picked up in the current run that have not yet been added to GameManager.storedCoins.
     * They are merged and saved on level complete and on either revive answer. loseLife resets
     * them to 0, or to the checkpoint's saved count.
     */
    public static int coinsCollected;
    /**
     * Path of the static backdrop image. reloadBackgroundImage rebuilds backgroundImage from it
     * after releaseBackground has dropped the image.
     */
    public static String backgroundFile;
    /**
     * When true, the next frame of a menu state gives focus to that state's default button and
     * then clears the flag. Play frames set it to true again, so every menu that opens starts on
     * its default button.
     */
    public static boolean focusPending;
    /**
     * Screen coordinates of the hero at a fresh spawn. onKey and onTouch compare the hero's
     * position with them, and a match means the first input after a respawn only unlocks control.
     */
    public static int spawnX, spawnY;
    /**
     * Cleared by loseLife and destroy. It is set again by the constructor and by the first key or
     * touch that finds the hero at a spawn point. While it is false, survival score does not grow.
     */
    public static boolean inputEnabled;
    /**
     * Set false when a jump starts and true when the jump key or the jump pointer is released.
     */
    public static boolean touchConsumed;
    public static LevelScreen instance;
    /**
     * Survival distance score kept as a float so that small per-frame gains add up. It is shown
     * truncated to an int and reset to 0 by destroy.
     */
    public static float score;
    /**
     * Scrolling layer drawn over backgroundImage. clampBackground keeps its scrollSpeed inside the
     * range the screen height allows.
     */
    public static ScrollingBackground background;
    public static GameImage backgroundImage;
    /**
     * Price of a survival revive in coins. Each accepted revive doubles it, and destroy sets it
     * back to 10.
     */
    public static int reviveCost = 10;
    Point spareScorePos;
    Point tapToChangePos;
    Point restartPos;
    Point quitPos;
    Point survivalPos;
    /**
     * Map pixel position of the tile the hero last spawned from, moved down by one tile height in
     * arcade mode.
     */
    public Point spawnTile;
    Point spareSpawnPos;
    Point loadingBgPos;
    Point spareHudPos;
    Point spareLivesPos;
    Point pausedPos;
    Point namePos;
    /**
     * Map position of the first checkpoint tile, moved down one tile height, used when an arcade
     * respawn restarts from a checkpoint.
     */
    Point checkpointTile;
    Point spareBonusPos;
    Point centerRestartPos;
    Point backButtonPos;
    Point failedStarPos;
    Point starPos;
    Point spareStarPos;
    Point levelCompletePos;
    GameImage loadingScreen;
    public GameImage congratulationsImage;
    public GameImage survivalImage;
    public GameImage menuImage;
    /**
     * Counts automatic name prompts on the game-over screen, so the prompt for a default name is
     * requested at most once per game over.
     */
    int nameHintCount;
    /**
     * Percentage of gems collected, computed once when the level-complete check passes.
     */
    float gemPercent;
    float obstaclePercent;
    /**
     * Frames counted while the game-over screen is shown. It is reset to 0 each time it passes 24.
     */
    int frameTick;
    private GameImage saveMeImage;
    private Point saveMePos;
    private GameImage yesImage;
    private Point yesPos;
    private GameImage noImage;
    private Point noPos;
    private Point reviveCoinsPos;
    private Point reviveCostPos;
    /**
     * Remaining arcade lives, starting at 5. loseLife decrements it, a value below 0 means game
     * over, and the HUD shows it after an X.
     */
    private int lives;
    /**
     * onTouchReleased compares the released pointer's id with this value to end a held dash.
     */
    private int dashPointerId;
    /**
     * Map pixel coordinates of the bottom edge of the spawn tile. The scroll is derived from them
     * on every spawn and revive.
     */
    int spawnTileX, spawnTileY;
    /**
     * Both offsets come from the screen height (30% and 40%), and scroll is the spawn position
     * minus the offset. That places the spawn tile at that offset from the screen's top-left
     * corner. Example: a height of 720 gives offsets 216 and 288.
     */
    int cameraOffsetX, cameraOffsetY;
    int progressPercent;
    /**
     * Fill level, in percent, that the loading bar moves toward. The loading steps raise it to 20,
     * 40, 60 and 80.
     */
    int progressTarget;
    int progressWidth;
    /**
     * Current loading-bar fill in percent, starting at 10. renderSprites raises it each frame
     * until it reaches progressTarget.
     */
    int progress;
    /**
     * Bar fill converted to pixels of screen width in the current frame.
     */
    int progressPixels;
    /**
     * Pixel fill drawn in the previous frame. The cover rectangle starts here, so the visible bar
     * lags one frame behind progressPixels.
     */
    int drawnProgress;
    int cameraMarginX;
    int cameraMarginY;
    /**
     * True while a jump key or jump touch is held, and cleared on release.
     */
    public boolean jumpHeld;
    public boolean dashHeld;
    /**
     * Screen position of the hero after a checkpoint respawn. onKey and onTouch match the hero's
     * position against it to unlock input.
     */
    int checkpointSpawnX, checkpointSpawnY;
    /**
     * Every tile of the survival spawn type found in the survival map. Spawns and revives pick
     * from this array.
     */
    public Point[] survivalSpawns;
    /**
     * onTouchReleased compares the released pointer's id with this value to end a held jump and
     * mark the touch as consumed.
     */
    private int jumpPointerId;
    /**
     * Badge drawn for each level-complete goal. It starts as the failed-star image and is switched
     * to the star image when the goal is met.
     */
    private GameImage obstacleBadge;
    private GameImage gemBadge;
    private GameImage livesBadge;
    /**
     * Set by the game-over screen's automatic prompt or by a touch on the name panel. The next
     * update clears it, opens the name prompt and returns before any menu registration in that
     * frame.
     */
    private boolean nameEntryRequested;
    /**
     * Engine world that holds the hero and explosion used by update and that renders the actors.
     */
    com.taltavik.engine.GameWorld stage;
    /**
     * Player character. Its position is in screen coordinates: each spawn subtracts the map scroll
     * from the tile position before assigning it.
     */
    public GameWorld hero;
    public IdleActor explosion;
    public TileMap tileMap;
    /**
     * The 342 tiles cut from the tile sheet in row-major order, so tile index = row * 18 + column.
     */
    public GameImage tileImages[];
    /**
     * Gameplay font used for the loading tips, the continue prompt and the game-over name and
     * score. It stays null if loading the font throws.
     */
    SpriteFont font;
    SpriteFont checkpointFont;
    /**
     * Same font file as font, used for the HUD, the survival scores and the revive figures.
     */
    SpriteFont scoreFont;
    public MusicPlayer music;
    Point pausePos;
    Point resumePos;
    Point soundPos;
    Point pauseRestartPos;
    Point pauseQuitPos;
    Point nextPos;
    Point spareButtonPos;
    Point gameOverPos;
    Point panelPos;
    Point spareRankPos;
    Point showRankPos;
    public final int startingLives;
    /**
     * Loaded on the first help-screen frame and dropped when a key or touch leaves that screen.
     */
    GameImage helpImage;
    /**
     * Time of the last accepted pause or resume. Both methods share it, so a resume within one
     * second of a pause is ignored.
     */
    long lastPressTime;
    long startTime;
    String topScoreText;
    String topScoreLabel;
    /**
     * Tips shown under the loading bar. Each inner array holds the lines of one tip, drawn one
     * below the other.
     */
    private String[][] tips;
    /**
     * Index into tips, chosen once in the constructor.
     */
    private int tipIndex;

    /**
     * Prepares preferences, tips and the click sound before the first frame. The heavy loading is
     * left to update in state 700.
     */
    LevelScreen() {
        startingLives = 5;
        helpImage = null;
        lastPressTime = 0;
        // The sound icons are loaded here rather than during loading, so they exist before any
        // frame draws.
        Assets.soundOnIcon = new GameImage("MenuView/sound.png");
        Assets.soundOffIcon = new GameImage("MenuView/sound-off.png");
        try {
            // The click sound is released while gameplay runs. destroy loads it again.
            if (GameManager.clickSound != null) {
                GameManager.clickSound.release();
                GameManager.clickSound = null;
            }
            // Levels 0 and 1 are also the ones that show the help screen before play starts.
            if (LevelData.currentLevel == 1 || LevelData.currentLevel == 0) {
                GameManager.stopMenuMusic();
            }
            state = 700;
            // Taken before any loading runs.
            startTime = PlatformService.currentMillis();
            Assets.loadBackground();
            // Paired with the stopWorker call that ends the loading state.
            PlatformService.startWorker();
            GameManager.userName = PreferencesStore.readValue("userName");
            // A stored top score that is not an integer makes parseInt throw. The catch below then
            // skips all the remaining setup in this block.
            topScoreText = PreferencesStore.readValue("topScore");

            if (topScoreText != null) {
                GameManager.topScore = Integer.parseInt(topScoreText);
            } else {
                GameManager.topScore = 0;
            }

            if (GameManager.userName == null) {
                GameManager.userName = "player";
            }
            // Built from the raw stored string, not from the parsed GameManager.topScore.
            topScoreLabel = "TopScore: " + PreferencesStore.readValue("topScore");

            inputEnabled = true;
            tips = new String[][]{
                    {"Try to collect all Gems in a map"},
                    {"Double tap to perform double jump"},
                    {"Collect at least 70% ", "of stars in a level",
                            "to get an achievement star"},
                    {"Holding jump button longer",
                            " will allow you to jump higher"},
                    {"Quickly releasing jump button ",
                            "to perform short jump"},
                    {"Watch out for obstacles"},
                    {"Want a greater challenge?",
                            " Try our endless Survival Mode"},
                    {"You can destroy obstacle "
                            , "by performing dash attack"},
                    {"Dash attack gives you more time in air"}};
            // Cleared on each new screen, just as loseLife clears it on each respawn.
            GameWorld.spawned = false;
            tipIndex = PlatformService.randomInt(tips.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes the first menu shown after play start on its default button.
        focusPending = true;

        SceneRenderer.clearTargets();
    }

    /**
     * Stops the music if it was created. The game-over screens call it on every frame they draw.
     */
    private void pauseMusicIfPlaying() {
        if (music != null) {
            music.stop();
        }
    }

    /**
     * Runs one frame of logic for the current state and then registers the focusable buttons of
     * any menu state. Play advances the world and checks for falls. Loading builds everything the
     * level needs and chooses play or help. Drawing and level completion are handled in
     * renderSprites.
     */
    @Override
    public final void update() {
        try {
            if (state == 100) {

                // Alias for the engine world, whose hero and explosion are stepped before the
                // other actors.
                com.taltavik.engine.GameWorld levelStage = this.stage;
                // The explosion actor is advanced only after a hazard collision.
                if (Hazard.collided) {
                    levelStage.explosion.update();
                }
                Enemy.bob();
                levelStage.hero.update();

                // The shared paused flag is cleared before each actor updates. An actor that sets
                // it during its own update is removed, and i is stepped back so the actor that
                // shifts into its slot is not skipped.
                for (int i = 0; i < com.taltavik.engine.GameWorld.gameObjects.items.size(); i++) {
                    Actor actor = (Actor) com.taltavik.engine.GameWorld.gameObjects.get(i);
                    com.taltavik.engine.GameWorld.paused = false;
                    actor.update();
                    if (com.taltavik.engine.GameWorld.paused) {
                        com.taltavik.engine.GameWorld.gameObjects.remove(actor);
                        i--;
                    }
                }

                // Floating messages move by their velocity and lose the real milliseconds that
                // passed since their last update. Example: a duration of 1500 with 16 ms between
                // frames lasts about 94 frames.
                MessageQueue messageQueue = com.taltavik.engine.GameWorld.messageQueue;
                for (int i = 0; i < messageQueue.messages.items.size(); i++) {
                    Message message = (Message) messageQueue.messages.get(i);
                    message.position.x += message.velocity.x;
                    message.position.y += message.velocity.y;
                    long currentTime = System.currentTimeMillis();
                    int elapsedTime = (int) (currentTime - message.startTime);
                    message.duration -= elapsedTime;
                    message.startTime = currentTime;
                    if (message.duration <= 0) {
                        // remove(i--) keeps the loop index on the message that slides into this
                        // slot.
                        messageQueue.messages.items.remove(i--);
                        if (messageQueue.messages.items.size() > 0) {
                            messageQueue.messages.get(0);
                        }
                    }
                }

                Actor heroActor = levelStage.hero;

                // Tests the hero's hit box against every other actor that has a hit box. Actors
                // without a hit box are skipped.
                for (int collisionIndex = 0; collisionIndex < com.taltavik.engine.GameWorld.gameObjects.items.size(); collisionIndex++) {
                    Actor other = (Actor) com.taltavik.engine.GameWorld.gameObjects.get(collisionIndex);
                    if (heroActor == other || (heroActor.hitBox == null || other.hitBox == null)) {
                        continue;
                    }

                    // Axis-aligned overlap with strict comparisons, so boxes that only touch do
                    // not count. Example: a hero right edge of 100 and another actor's left edge
                    // of 100 gives no collision.
                    boolean collisionDetected = (heroActor.hitBox.right > other.hitBox.left) && (heroActor.hitBox.left < other.hitBox.right) && (heroActor.hitBox.bottom > other.hitBox.top) && (heroActor.hitBox.top < other.hitBox.bottom);

                    if (collisionDetected) {
                        // Both directions are asked. Each actor whose collidesWith returns true is
                        // removed, and the index is stepped back for each removal.
                        boolean heroCollided = heroActor.collidesWith(other);
                        boolean otherCollided = other.collidesWith(heroActor);
                        if (heroCollided) {
                            com.taltavik.engine.GameWorld.gameObjects.remove(heroActor);
                            collisionIndex--;
                        }
                        if (otherCollided) {
                            com.taltavik.engine.GameWorld.gameObjects.remove(other);
                            collisionIndex--;
                        }
                    }
                }

                // Play frames keep focusPending set, so whichever menu opens next focuses its
                // default button on its first frame.
                focusPending = true;

                SceneRenderer.clearTargets();

                try {
                    // the player has fallen below the bottom of the screen
                    if (hero.position.y >= com.taltavik.engine.GameManager.screenHeight + hero.animation.getHeight() / 2) {
                        Banner.arrived = false;
                        levelEnding = true;

                        // In game over or the revive prompt the hero stays below the screen, so
                        // the fall handling is not repeated on later frames.
                        if ((state == 500) || (state == 1100)) {
                            return;
                        }

                        // Arcade mode spends a life: loseLife either respawns the hero or switches
                        // to state 1000.
                        if (MainMenuScreen.arcadeMode) {
                            if (MainMenuScreen.soundOn) {
                                AudioManager.play(GameConstants.SOUND_PLAYER_DIE);
                            }

                            loseLife();
                        } else if (MainMenuScreen.survivalMode) {

                            // Survival mode has no lives. Without enough coins for a revive the
                            // run ends with the name-and-score screen. Otherwise the revive prompt
                            // is shown.
                            if (!canAffordRevive()) {
                                releaseBackground();
                                Assets.loadBackground();

                                if (MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_GAME_OVER)) {
                                    AudioManager.play(GameConstants.SOUND_GAME_OVER);
                                }

                                state = 500;

                                nameHintCount = 0;
                            } else {

                                // The revive labels are re-centered on the current coin total
                                // before the prompt is drawn.
                                centerReviveLabels();

                                releaseBackground();
                                Assets.loadBackground();
                                // The music stops while the prompt is shown. Accepting the revive
                                // plays it again when sound is on.
                                music.stop();

                                AudioManager.stop(GameConstants.SOUND_PLAYER_DIE);
                                state = 1100;

                            }
                            // The isPlaying check keeps the game-over sound from starting again
                            // when the branch above has already started it.
                            if (MainMenuScreen.soundOn && state == 500 && !AudioManager.isPlaying(GameConstants.SOUND_GAME_OVER)) {
                                AudioManager.play(GameConstants.SOUND_GAME_OVER);
                            }
                            PlatformService.sleep(1000);
                        }
                    } else {

                        // Survival score grows only while input is enabled, the level banner has
                        // not arrived and the hero is not exploding.
                        if (!Banner.arrived && inputEnabled) {

                            if (hero.animation.animationId != GameConstants.explosionAnim) {

                                if ((state != 500)) {
                                    if (MainMenuScreen.survivalMode) {
                                        // Adds one hundredth of the horizontal speed per frame.
                                        // Example: a velocity.x of 8 for 100 frames adds 8 points.
                                        score += hero.velocity.x / 100.0f;
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == 700) {
                focusPending = true;

                SceneRenderer.clearTargets();

                try {

                    Log.logRaw("befor loading level");

                    // The screen registers itself as instance before the world and map are built.
                    instance = this;

                    // destroy nulls all of these points, so each load allocates fresh ones.
                    soundPos = new Point();
                    pausePos = new Point();
                    resumePos = new Point();
                    pauseRestartPos = new Point();
                    pauseQuitPos = new Point();
                    nextPos = new Point();
                    spareButtonPos = new Point();
                    spareHudPos = new Point();
                    spareLivesPos = new Point();
                    loadingBgPos = new Point();
                    pausedPos = new Point();
                    checkpointTile = new Point();
                    gameOverPos = new Point();
                    panelPos = new Point();
                    namePos = new Point();
                    spareRankPos = new Point();
                    showRankPos = new Point();
                    spareScorePos = new Point();
                    tapToChangePos = new Point();
                    restartPos = new Point();
                    quitPos = new Point();
                    survivalPos = new Point();
                    spareBonusPos = new Point();
                    centerRestartPos = new Point();
                    backButtonPos = new Point();
                    spawnTile = new Point();
                    spareSpawnPos = new Point();
                    failedStarPos = new Point();
                    starPos = new Point();
                    spareStarPos = new Point();
                    levelCompletePos = new Point();
                    // The loading bar starts at 10% and grows toward progressTarget.
                    progress = 10;

                    // Images for the game-over, level-complete and pause screens and for the HUD.
                    // destroy disposes them and nulls them again.
                    Assets.gameOverImage = new GameImage("GameOver_Screen/game-over.png");

                    Assets.nameScoreImage = new GameImage("GameOver_Screen/name_score.png");
                    Assets.showRankImage = new GameImage("GameOver_Screen/show-rank.png");
                    Assets.tapToChangeImage = new GameImage("GameOver_Screen/tap_to_change.png");
                    Assets.restartImage = new GameImage("GameOver_Screen/restart.png");
                    Assets.quitImage = new GameImage("GameOver_Screen/quit.png");
                    Assets.nextImage = new GameImage("Clear_Screen/next.png");
                    Assets.starImage = new GameImage("Clear_Screen/star.png");
                    Assets.noStarImage = new GameImage("Clear_Screen/no-star.png");
                    Assets.levelCompleteImage = new GameImage("Clear_Screen/level-complete.png");
                    Assets.pauseImage = new GameImage("pause/pause.png");
                    Assets.trailImage1 = new GameImage("Trail/1.png");
                    Assets.trailImage2 = new GameImage("Trail/2.png");
                    Assets.trailImage3 = new GameImage("Trail/3.png");
                    Assets.pausedImage = new GameImage("pause/paused.png");
                    Assets.resumeImage = new GameImage("pause/resume.png");
                    Assets.pauseRestartImage = new GameImage("pause/restart.png");
                    Assets.pauseQuitImage = new GameImage("pause/quit.png");
                    Assets.backButtonImage = new GameImage("level_select/back-button.png");
                    Assets.iconImage = new GameImage("/GameObjects/icon.png");
                    Assets.scorePowerImage = new GameImage("/icons/score_power.png");
                    Assets.hurdlesImage = new GameImage("/icons/hurdles.png");
                    Assets.levelFailedStar = new GameImage("/level_failed/star.png");
                    Assets.levelFailedBg = new GameImage("/level_failed/bg2.png");
                    Assets.allGemsImage = new GameImage("/Clear_Screen/all-gems.png");
                    Assets.hurdlesBrokenImage = new GameImage("/Clear_Screen/hurdles-broken.png");
                    Assets.noDieImage = new GameImage("/Clear_Screen/no-die.png");

                    Assets.checkPointImage2 = new GameImage("CheckPoint/2.png");
                    Assets.checkPointImage1 = new GameImage("CheckPoint/1.png");
                    Assets.endPointImage = new GameImage("EndOfLevel/endpoint.png");

                    // If a font fails to load, the exception is only printed, so font fields can
                    // stay null. drawTip checks font for null before drawing.
                    try {
                        font = new SpriteFont("font/font_gameplay");

                        checkpointFont = new SpriteFont("font/checkpoint");


                        scoreFont = new SpriteFont("font/font_gameplay");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadingScreen = new GameImage("/loadingScreen.png");

                    int columns = 18;
                    int rows = 19;

                    // The tile sheet is a grid of 18 columns by 19 rows of equal tiles.
                    GameImage tileSheet = new GameImage("/map/tiles2.png");

                    GameImage[] tiles = new GameImage[342];
                    int tileIndex = 0;
                    // Tile size is the sheet size divided by the grid. Example: a 576 by 608 sheet
                    // gives 32 by 32 tiles.
                    int w = tileSheet.getWidth() / columns;
                    int h = tileSheet.getHeight() / rows;

                    // cut the tile sheet into 18 x 19 tiles
                    for (int row = 0; row < rows; row++) {
                        for (int column = 0; column < columns; column++) {
                            // Copies each grid cell into its own image, numbered row by row from
                            // the top-left.
                            tiles[tileIndex] = GameImage.cloneRegion(tileSheet, column * w + 0, row * h + 0, w, h);
                            tileIndex++;
                        }
                    }
                    tileImages = tiles;

                    congratulationsImage = new GameImage("/congratulations.png");

                    survivalImage = new GameImage("MenuView/survival.png");
                    menuImage = new GameImage("/MENU.png");
                    // Both id tables are static and are rebuilt on every load, before the tile map
                    // is read.
                    ShortTables.groundTileIds = new short[]{17, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
                            31, 32, 33, 34, 35, 91, 92, 93, 94, 95, 96, 97, 98,
                            99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 181, 182, 183, 184, 185,
                            186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196, 197, 253, 254, 255,
                            256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270};

                    ShortTables.hazardTileIds = new short[]{200,
                            201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 219, 38,
                            39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 57, 110, 111, 112,
                            113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 131, 132, 133,
                            134, 135, 136, 137, 138, 139, 140, 141, 156, 157, 154, 272, 273, 274, 275,
                            276, 277, 278, 279, 280, 281, 282, 283, 284, 285, 286, 293, 294,
                            295, 296, 297, 298, 299, 300, 301, 302, 303, 319, 318, 316};


                    LevelData.clearLockedTiles();

                    // Every level load starts with 5 lives, and restartLevel also sets 5.
                    lives = 5;
                    Log.logRaw("Life: " + lives);

                    progressPercent = 10;
                    progressTarget = 5;

                    progressWidth = (int) (com.taltavik.engine.GameManager.screenWidth * (0.2));

                    // Animation frames are loaded before the engine world is created.
                    Assets.loadFrames();
                    this.stage = new com.taltavik.engine.GameWorld();

                    // Each position below places an image's top-left corner so that the image is
                    // centered on a fraction of the screen. Example: a width of 1280 and an image
                    // 400 wide centered at 0.5 gives x = 640 - 200 = 440.
                    gameOverPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.gameOverImage.getWidth() / 2);
                    gameOverPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.1)) - (Assets.gameOverImage.getHeight() / 2);

                    panelPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.levelFailedBg.getWidth() / 2);
                    panelPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.5)) - (Assets.levelFailedBg.getHeight() / 2);

                    namePos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.6));
                    namePos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.4)) - (Assets.levelFailedBg.getHeight() / 2);

                    quitPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.quitImage.getWidth() / 2);
                    quitPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.8)) - (Assets.quitImage.getHeight() / 2);

                    restartPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.8)) - (Assets.restartImage.getWidth() / 2);
                    restartPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.8)) - (Assets.restartImage.getHeight() / 2);

                    survivalPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.25)) - (survivalImage.getWidth() / 2);

                    survivalPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.8));

                    showRankPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.2)) - (Assets.showRankImage.getWidth() / 2);
                    showRankPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.8)) - (Assets.showRankImage.getHeight() / 2);

                    tapToChangePos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.76)) - (Assets.tapToChangeImage.getWidth() / 2);
                    tapToChangePos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.45)) - (Assets.tapToChangeImage.getHeight() / 2);

                    resumePos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.resumeImage.getWidth() / 2);
                    resumePos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.3)) - (Assets.resumeImage.getHeight() / 2);

                    backButtonPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.05)) - (Assets.backButtonImage.getWidth() / 2);
                    backButtonPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.95)) - (Assets.backButtonImage.getHeight() / 2);

                    starPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.starImage.getWidth() / 2);
                    starPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.45)) - (Assets.starImage.getHeight() / 2);

                    levelCompletePos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.levelCompleteImage.getWidth() / 2);
                    levelCompletePos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.15)) - (Assets.levelCompleteImage.getHeight() / 2);


                    centerRestartPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.pauseRestartImage.getWidth() / 2);
                    centerRestartPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.5)) - (Assets.pauseRestartImage.getHeight() / 2);

                    pausedPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.pausedImage.getWidth() / 2);
                    pausedPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.1)) - (Assets.pausedImage.getHeight() / 2);

                    pauseRestartPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.pauseRestartImage.getWidth() / 2);
                    pauseRestartPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.5)) - (Assets.pauseRestartImage.getHeight() / 2);

                    nextPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.3)) - (Assets.nextImage.getWidth() / 2);
                    nextPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.7)) - (Assets.nextImage.getHeight() / 2);

                    pauseQuitPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.pauseQuitImage.getWidth() / 2);
                    pauseQuitPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.7)) - (Assets.pauseQuitImage.getHeight() / 2);

                    // Uses Assets.backgroundImage, which the constructor loaded through
                    // Assets.loadBackground.
                    backgroundX = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.backgroundImage.getWidth() / 2);
                    backgroundY = (int) (com.taltavik.engine.GameManager.screenHeight * (0.5)) - (Assets.backgroundImage.getHeight() / 2);
                    loadingBgPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.backgroundImage.getWidth() / 2);
                    loadingBgPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.5)) - (Assets.backgroundImage.getHeight() / 2);

                    pausePos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.95)) - (Assets.pauseImage.getWidth() / 2);
                    pausePos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.05)) - (Assets.pauseImage.getHeight() / 2);

                    soundPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.95)) - (Assets.soundOnIcon.getWidth() / 2);
                    soundPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.35)) - (Assets.soundOnIcon.getHeight() / 2);

                    // The spawn tile appears this far right of and below the screen's top-left
                    // corner after the scroll is set.
                    cameraOffsetX = (int) (com.taltavik.engine.GameManager.screenHeight * .3f);
                    cameraOffsetY = (int) (com.taltavik.engine.GameManager.screenHeight * .4f);

                    cameraMarginX = (int) (com.taltavik.engine.GameManager.screenHeight * 0.3);
                    cameraMarginY = (int) (com.taltavik.engine.GameManager.screenHeight * 0.4);

                    failedStarPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.levelFailedStar.getWidth() / 2);
                    failedStarPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.45)) - (Assets.levelFailedStar.getHeight() / 2);

                    drawnProgress = 0;
                    progressPercent = 40;
                    progressTarget = 20;
                    progressWidth = (int) (com.taltavik.engine.GameManager.screenWidth * (0.4));

                    // Arcade mode loads the current level's file and spawns at the first spawn
                    // tile. Survival mode loads one fixed map and picks a random spawn tile.
                    if (MainMenuScreen.arcadeMode) {

                        try {
                            tileMap = new TileMap(LevelData.getLevelFile());
                            // totalGems is counted from TileMap.tileGem tiles when the map
                            // loads. It is the denominator of the gem star test and the HUD
                            // counter.
                            totalGems = tileMap.countTiles(TileMap.tileGem);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The spawn point is the first tile of the survival spawn type, moved down
                        // by one tile height.
                        spawnTile = tileMap.findFirstTile(TileMap.tileSurvivalSpawn);
                        spawnTile.y += TileMap.tileHeight;

                        // The progressTarget steps below give the loading bar intermediate targets
                        // between the loading steps.
                        PlatformService.sleep(300);
                        progressPercent = 60;
                        progressTarget = 40;
                        progressWidth = (int) (com.taltavik.engine.GameManager.screenWidth * (0.6));
                        spawnTileX = (int) spawnTile.x;
                        spawnTileY = (int) spawnTile.y;

                        PlatformService.sleep(300);
                        // Scrolls the map so the spawn tile lands at the camera offsets. Example:
                        // a tile x of 640 with an offset of 216 gives scrollX 424, and spawnX =
                        // 640 - 424 = 216.
                        tileMap.scrollX = (int) (spawnTile.x - cameraOffsetX);
                        tileMap.scrollY = (int) (spawnTile.y - cameraOffsetY);

                        PlatformService.sleep(300);
                        progressPercent = 80;
                        progressTarget = 60;
                        progressWidth = (int) (com.taltavik.engine.GameManager.screenWidth * (0.8));
                        spawnX = (int) (spawnTile.x) - tileMap.scrollX;
                        // Screen y of the hero's center: one tile below the spawn point, less half
                        // the animation height, less the scroll. Example: tile y 320, tiles 32,
                        // animation 64, scrollY 32 gives 320 + 32 - 32 - 32 = 288.
                        spawnY = ((int) (spawnTile.y)) + TileMap.tileHeight - (hero.animation.getHeight() / 2) - tileMap.scrollY;

                        PlatformService.sleep(300);
                        progressPercent = 100;
                        progressWidth = (int) (com.taltavik.engine.GameManager.screenWidth * (0.9));
                        progressTarget = 80;
                    } else if (MainMenuScreen.survivalMode) {

                        try {
                            tileMap = new TileMap("/map/Survival.dat");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Making all valid survival spawn points
                        survivalSpawns = tileMap.findTilesOf(TileMap.tileSurvivalSpawn);
                        progressTarget = 20;
                        PlatformService.sleep(300);

                        saveMeImage = new GameImage("SaveMe/SAVE-ME.png");
                        // Centered horizontally at 40% of the screen height.
                        saveMePos = new Point(com.taltavik.engine.GameManager.screenWidth * 0.5f - saveMeImage.getWidth() / 2,
                                com.taltavik.engine.GameManager.screenHeight * 0.4f);

                        // The coin total sits 20% and the revive cost 60% of the way down the
                        // save-me panel. Both start centered for a one-digit "0", and
                        // centerReviveLabels re-centers them later.
                        int labelY = (int) (saveMePos.y + saveMeImage.getHeight() * 0.2f);
                        reviveCoinsPos = new Point(com.taltavik.engine.GameManager.screenWidth * 0.5f - scoreFont.measureWidth("0") / 2, labelY);

                        labelY = (int) (saveMePos.y + saveMeImage.getHeight() * 0.6f);
                        reviveCostPos = new Point(com.taltavik.engine.GameManager.screenWidth * 0.5f - scoreFont.measureWidth("0") / 2, labelY);

                        yesImage = new GameImage("yes_button.png");
                        yesPos = new Point(com.taltavik.engine.GameManager.screenWidth * 0.3f - yesImage.getWidth() / 2,
                                com.taltavik.engine.GameManager.screenHeight * 0.8f);

                        noImage = new GameImage("no_button.png");
                        noPos = new Point(com.taltavik.engine.GameManager.screenWidth * 0.7f - noImage.getWidth() / 2,
                                com.taltavik.engine.GameManager.screenHeight * 0.8f);

                        // An index equal to the last slot is replaced by 0, so the last spawn is
                        // never used and index 0 can come from two draws.
                        int spawnIndex = PlatformService.randomInt(survivalSpawns.length);
                        if (spawnIndex == survivalSpawns.length - 1) {
                            spawnIndex = 0;
                        }
                        Log.logRaw("Randomly Spawning Player At: " + survivalSpawns[spawnIndex]);

                        spawnTile = survivalSpawns[spawnIndex];
                        // Marks the chosen spawn tile as visited in the first layer, using its row
                        // and column. Example: a y of 320 with 32-pixel tiles gives row 10.
                        tileMap.visited[0][((int) spawnTile.y / TileMap.tileHeight)][(int) spawnTile.x / TileMap.tileWidth] = true;

                        // Bottom edge of the spawn tile in map pixels, which is used as the
                        // survival spawn's reference point.
                        int spawnBottomY = (int) (spawnTile.y + TileMap.tileHeight);
                        progressTarget = 40;
                        PlatformService.sleep(100);
                        progressPercent = 60;
                        progressWidth = (int) (com.taltavik.engine.GameManager.screenWidth * (0.6));
                        spawnTileX = (int) spawnTile.x;
                        spawnTileY = spawnBottomY;
                        progressTarget = 60;

                        PlatformService.sleep(100);
                        tileMap.scrollX = spawnTileX - cameraOffsetX;
                        tileMap.scrollY = spawnTileY - cameraOffsetY;
                        progressTarget = 80;

                        PlatformService.sleep(100);
                        progressPercent = 80;
                        progressWidth = (int) (com.taltavik.engine.GameManager.screenWidth * (0.8));
                        spawnX = ((int) (spawnTile.x) - tileMap.scrollX);
                        // Screen spawn y is one more tile down, less half the player height, less
                        // the scroll. Example: tiles 32, spawnBottomY 352, player 64, scrollY 160 gives 352
                        // + 32 - 32 - 160 = 192.
                        spawnY = spawnBottomY + TileMap.tileHeight - (hero.animation.getHeight() / 2) - tileMap.scrollY;
                    }

                    // The hero starts 40 pixels above the computed spawn y.
                    hero.position.x = spawnX;

                    hero.position.y = spawnY - 40;

                    try {

                        int musicIndex = PlatformService.randomInt(2);
                        Log.logRaw("randomMusicPlay" + musicIndex);

                        music = new MusicPlayer("/Audio/GamePlay/music/gameplay1.ogg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            AudioManager.loadSounds();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    if (MainMenuScreen.soundOn && music != null) {
                        if (MainMenuScreen.soundOn) {
                            music.play();
                        }
                    }

                    // The loading backdrop is dropped before the level's own backdrops are built.
                    Assets.backgroundImage = null;

                    // Arcade mode takes its backdrop names from LevelData and ignores the flag.
                    // Survival mode uses the default pair when the flag is false.
                    loadBackground(false);

                    state = 100;

                    hero.animation.play(GameConstants.idleAnim, false, -1);

                    // Ends the worker that the constructor started.
                    PlatformService.stopWorker();

                    // the first levels show the help screen before play starts
                    if ((LevelData.currentLevel != 1) && (LevelData.currentLevel != 0)) {
                        state = 100;
                    } else {
                        state = 1200;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // While help is shown, the rest of update, including menu focus, is skipped.
            if (state == 1200) {
                return;
            }

            // The flag is cleared first, so the prompt opens once per request. The return skips
            // menu registration for this frame.
            if (nameEntryRequested) {
                nameEntryRequested = false;

                if (GameManager.userName.equalsIgnoreCase(GameManager.userName)) {
                    // handleMessage keeps at most 8 characters of a reply, which matches this
                    // prompt.
                    PlatformService.registerRecord("Enter your name [max 8 letters]");
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each menu state re-registers its focusable buttons every frame. focusPending picks the
        // default button only on the first frame after it is set.
        if (state == 200) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();

            resumePos.setSizeFrom(Assets.resumeImage);
            pauseRestartPos.setSizeFrom(Assets.pauseRestartImage);
            pauseQuitPos.setSizeFrom(Assets.pauseQuitImage);
            soundPos.setSizeFrom(Assets.soundOnIcon);

            SceneRenderer.add(soundPos);
            SceneRenderer.add(resumePos);
            SceneRenderer.add(pauseRestartPos);
            SceneRenderer.add(pauseQuitPos);

            if (focusPending) {
                SceneRenderer.focus(resumePos);
                focusPending = false;
            }
        }

        // Game-over screen with name and score: restart, quit, ranking and the name area are
        // focusable, and restart is the default.
        if (state == 500) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();

            restartPos.setSizeFrom(Assets.restartImage);
            quitPos.setSizeFrom(Assets.quitImage);
            showRankPos.setSizeFrom(Assets.showRankImage);
            namePos.setSizeFrom(Assets.tapToChangeImage);

            SceneRenderer.add(restartPos);
            SceneRenderer.add(quitPos);
            SceneRenderer.add(showRankPos);

            // The tap-to-change image is drawn 20 pixels below namePos, so the focus area is made
            // 20 pixels taller to cover it.
            namePos.height += 20.0F;
            SceneRenderer.add(namePos);

            if (focusPending) {
                SceneRenderer.focus(restartPos);
                focusPending = false;
            }
        }

        // Revive prompt: yes and no are focusable, and yes is the default.
        if (state == 1100) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();

            yesPos.setSizeFrom(yesImage);
            noPos.setSizeFrom(noImage);

            SceneRenderer.add(yesPos);
            SceneRenderer.add(noPos);

            if (focusPending) {
                SceneRenderer.focus(yesPos);
                focusPending = false;
            }
        }

        // Arcade game over: quit and restart are focusable, and restart is the default.
        if (state == 1000) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();

            quitPos.setSizeFrom(Assets.quitImage);
            restartPos.setSizeFrom(Assets.restartImage);

            SceneRenderer.add(quitPos);
            SceneRenderer.add(restartPos);

            if (focusPending) {
                SceneRenderer.focus(restartPos);
                focusPending = false;
            }
        }

        // Level complete: quit, restart and next are focusable, and next is the default. Their
        // positions are the ones renderSprites re-lays on each frame of that state.
        if (state == 600) {
            SceneRenderer.clearTargets();
            SceneRenderer.reset();

            quitPos.setSizeFrom(Assets.quitImage);
            restartPos.setSizeFrom(Assets.restartImage);
            nextPos.setSizeFrom(Assets.nextImage);

            SceneRenderer.add(quitPos);
            SceneRenderer.add(restartPos);
            SceneRenderer.add(nextPos);

            if (focusPending) {
                SceneRenderer.focus(nextPos);
                focusPending = false;
            }
        }
    }

    /**
     * Handles an arcade fall. It spends a life and then either respawns at the first spawn tile,
     * respawns at the checkpoint, or switches to state 1000 when no lives remain. In each respawn
     * case input stays disabled until the first key or touch finds the hero at the new spawn
     * position.
     */
    public final void loseLife() {

        // Input stays off until onKey or onTouch finds the hero at spawnX/spawnY or at the
        // checkpoint spawn.
        hero.animation.play(GameConstants.runAnim, false, 1);
        inputEnabled = false;
        // Nothing is reset again when the game-over screens are already showing.
        if ((state != 1000) && (state != 500)) {
            for (int i = 0; i < hero.normalTrails.length; i++) {
                hero.normalTrails[i].reset();
            }
            hero.resetMagnet();
            try {

                lives--;

                Hazard.active = false;
                GameWorld.spawned = false;

                // Zero lives still allows a respawn. Example: starting at 5, the fifth fall leaves
                // 0 and respawns, and the sixth makes it -1 and ends the game.
                if (lives >= 0) {

                    Log.logRaw("Life: " + lives);

                    // Without a saved checkpoint, the gem, obstacle and coin counts return to 0
                    // and the hero restarts at the first spawn tile.
                    if (!CheckpointTrigger.saved) {
                        GemPickup.gemCount = 0;
                        Hazard.brokenObstacles = 0;
                        coinsCollected = 0;
                        // Empties the actor list and the map's visited marks before the scroll is
                        // reset.
                        com.taltavik.engine.GameWorld.gameObjects.items.clear();
                        tileMap.clearVisited();

                        spawnTile = tileMap.findFirstTile(TileMap.tileSurvivalSpawn);
                        spawnTile.y += TileMap.tileHeight;

                        Log.logRaw("spawnTilePosition.Y " + spawnTile.y);
                        spawnTileX = (int) spawnTile.x;
                        spawnTileY = (int) spawnTile.y;
                        // The same scroll and screen-spawn arithmetic as the arcade loading step.
                        // Here the hero is placed exactly at spawnY, with no 40-pixel lift.
                        tileMap.scrollX = spawnTileX - cameraOffsetX;
                        tileMap.scrollY = spawnTileY - cameraOffsetY;
                        spawnX = (int) (spawnTile.x) - tileMap.scrollX;
                        spawnY = ((int) (spawnTile.y)) + TileMap.tileHeight - (hero.animation.getHeight() / 2) - tileMap.scrollY;

                        hero.position.x = spawnX;
                        hero.position.y = spawnY;

                        GemPickup.gemCount = 0;
                        Hazard.brokenObstacles = 0;
                        Hazard.pending = false;
                    } else {
                        // restart from the last checkpoint
                        GemPickup.gemCount = CheckpointTrigger.savedGems;
                        Hazard.brokenObstacles = CheckpointTrigger.savedBrokenObstacles;
                        coinsCollected = CheckpointTrigger.savedCoins;
                        Hazard.pending = false;
                        com.taltavik.engine.GameWorld.gameObjects.items.clear();
                        tileMap.clearVisited();

                        // The checkpoint is the first tile of type TileMap.tileCheckpoint in the map.
                        checkpointTile = tileMap.findFirstTile(TileMap.tileCheckpoint);
                        checkpointTile.y += TileMap.tileHeight;

                        tileMap.scrollX = (int) (checkpointTile.x - cameraOffsetX);
                        tileMap.scrollY = (int) (checkpointTile.y - cameraOffsetY);

                        hero.animation.play(GameConstants.runAnim, false, 1);
                        // The hit box is set before its height is used for the checkpoint y.
                        hero.hitBox.setBounds(hero, 0, 0);

                        // The checkpoint start is 25 px right of the tile and raised by half the
                        // unicorn's height. onKey and onTouch compare against these values to
                        // unlock input.
                        checkpointSpawnX = (int) (checkpointTile.x - tileMap.scrollX) + 25;
                        checkpointSpawnY = (int) (checkpointTile.y - tileMap.scrollY + TileMap.tileHeight - hero.hitBox.getHeight() / 2);

                        hero.position.x = checkpointSpawnX;
                        hero.position.y = checkpointSpawnY;
                    }

                } else {

                    // The game-over sound plays only when the last life is lost during play.
                    if ((state == 100)) {

                        if (MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_GAME_OVER)) {

                            AudioManager.play(GameConstants.SOUND_GAME_OVER);
                        }
                    }

                    // Swaps the level backdrop for the menu backdrop that the game-over screen
                    // draws.
                    releaseBackground();
                    Assets.loadBackground();
                    state = 1000;
                }

                levelEnding = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
            hero.waiting = false;
        }
    }

    /**
     * Draws the current state. In play it also runs the level-complete check: it merges coins,
     * swaps backdrops, computes the three star goals and saves the star count. The level-complete
     * state switches to 1300 after level 30.
     */
    @Override
    public final void renderSprites(PolygonSpriteBatch batch) {
        try {
            // Used only by the level-complete block.
            int starCount = 1;
            if (state == 100) {
                // the player has run past the right edge: level complete
                if ((((hero.position.x - hero.animation.getWidth()) >= com.taltavik.engine.GameManager.screenWidth)) && Banner.arrived) {
                    // Run coins are added to the stored total, then cleared and saved, so they are
                    // counted once.
                    GameManager.storedCoins = coinsCollected + GameManager.storedCoins;
                    coinsCollected = 0;
                    saveCoins();
                    releaseBackground();
                    Assets.loadBackground();
                    state = 600;

                    // Each badge starts as the failed star and becomes a star when its goal is
                    // met.
                    gemBadge = Assets.levelFailedStar;
                    obstacleBadge = Assets.levelFailedStar;
                    livesBadge = Assets.levelFailedStar;

                    Log.logRaw("noAllGems " + totalGems + " countGemsCollected " + GemPickup.gemCount);
                    Log.logRaw("noAllObstacle " + totalObstacles + " countGemsCollected " + Hazard.brokenObstacles);

                    // Float division: with a total of 0, a count of 0 gives NaN, which fails the
                    // 70 test, and any larger count gives Infinity, which passes it.
                    gemPercent = ((float) GemPickup.gemCount / totalGems) * 100;
                    obstaclePercent = ((float) Hazard.brokenObstacles / totalObstacles) * 100;

                    Log.logRaw("percentageGems " + gemPercent);
                    Log.logRaw("percentageObstacle " + obstaclePercent);
                    // starCount starts at 1 and drops to 0 only when this test fails, so after the
                    // next two tests it equals the number of goals met, from 0 to 3. Example: 80%
                    // gems, 50% obstacles and no life lost gives 1 + 0 + 1 = 2 stars.
                    if (gemPercent >= 70) {
                        gemsBonus = true;
                        gemBadge = Assets.starImage;
                    } else {
                        starCount = 0;
                    }
                    if (obstaclePercent >= 70) {
                        obstaclesBonus = true;
                        obstacleBadge = Assets.starImage;
                        starCount++;
                    }
                    // lives is still 5 only if loseLife never ran in this level, since loading and
                    // restarts set it to 5.
                    if (lives == 5) {
                        allLivesBonus = true;
                        livesBadge = Assets.starImage;
                        starCount++;
                    }

                    // Stores the 0 to 3 stars earned for the current level.
                    LevelData.saveStars(starCount);
                }
                // Arcade drawing order: static backdrop, scrolling layer, overlay, visible tiles,
                // actors, then the pause button and the HUD on top.
                if (MainMenuScreen.arcadeMode) {
                    try {
                        if (backgroundImage != null) {
                            GameImage.drawImage(batch, backgroundImage, 0, 0);
                        }

                        background.draw(batch);
                        com.taltavik.engine.GameWorld.renderOverlay(batch);

                        tileMap.drawVisible(batch, com.taltavik.engine.GameManager.screenWidth, com.taltavik.engine.GameManager.screenHeight);
                        stage.render(batch);
                        GameImage.drawImage(batch, Assets.pauseImage, (int) pausePos.x, (int) pausePos.y);

                        GameImage.drawImage(batch, Assets.iconImage, (int) (com.taltavik.engine.GameManager.screenWidth * 0.05), (int) (com.taltavik.engine.GameManager.screenHeight * 0.02));
                        // HUD groups start at 5%, 30% and 55% of the width. The text follows each
                        // icon and is vertically centered on 6% of the height.
                        scoreFont.drawTinted("X" + lives, batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.05) + Assets.iconImage.getWidth(), ((int) (com.taltavik.engine.GameManager.screenHeight * 0.06)) - (scoreFont.lineHeight / 2), 255, 255);

                        GameImage.drawImage(batch, Assets.scorePowerImage, (int) (com.taltavik.engine.GameManager.screenWidth * 0.3), (int) (com.taltavik.engine.GameManager.screenHeight * 0.02));
                        scoreFont.drawTinted(GemPickup.gemCount + "/" + totalGems, batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.3) + Assets.scorePowerImage.getWidth(), ((int) (com.taltavik.engine.GameManager.screenHeight * 0.06)) - (scoreFont.lineHeight / 2), 255, 255);

                        GameImage.drawImage(batch, Assets.hurdlesImage, (int) (com.taltavik.engine.GameManager.screenWidth * 0.55), (int) (com.taltavik.engine.GameManager.screenHeight * 0.02));
                        scoreFont.drawTinted(Hazard.brokenObstacles + "/" + totalObstacles, batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.55) + Assets.hurdlesImage.getWidth(), ((int) (com.taltavik.engine.GameManager.screenHeight * 0.06)) - (scoreFont.lineHeight / 2), 255, 255);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (MainMenuScreen.survivalMode) {

                    // Survival mode draws the same layers. Its HUD is the score and the best
                    // score, and topScore is raised live while the score beats it.
                    GameImage.drawImage(batch, backgroundImage, 0, 0);
                    background.draw(batch);
                    com.taltavik.engine.GameWorld.renderOverlay(batch);
                    tileMap.drawVisible(batch, com.taltavik.engine.GameManager.screenWidth, com.taltavik.engine.GameManager.screenHeight);
                    stage.render(batch);


                    if ((int) score > GameManager.topScore) {
                        GameManager.topScore = (int) score;
                    }

                    // Score centered at 10% of the width and best score at 50%, both on 5% of the
                    // height.
                    String scoreString = "" + (int) score;
                    int scoreX = (int) (com.taltavik.engine.GameManager.screenWidth * 0.1) - scoreFont.measureWidth(scoreString) / 2;
                    scoreFont.drawScaled("" + (int) score, batch, scoreX, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.05f)) - (scoreFont.lineHeight / 2), 1.0f);

                    String highScoreString = "" + GameManager.topScore;
                    int topScoreX = (int) (com.taltavik.engine.GameManager.screenWidth * 0.5) - scoreFont.measureWidth(highScoreString) / 2;
                    scoreFont.drawScaled("" + GameManager.topScore, batch, topScoreX, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.05f)) - (scoreFont.lineHeight / 2), 1.0f);

                    GameImage.drawImage(batch, Assets.pauseImage, (int) pausePos.x, (int) pausePos.y);


                }
            }

            // Pause screen over the menu backdrop. The sound icon shows the current soundOn value.
            if (state == 200) {
                GameImage.drawImage(batch, Assets.backgroundImage, 0, 0);
                GameImage.drawImage(batch, Assets.pausedImage, (int) pausedPos.x, (int) pausedPos.y);
                GameImage.drawImage(batch, Assets.resumeImage, (int) resumePos.x, (int) resumePos.y);
                GameImage.drawImage(batch, Assets.pauseRestartImage, (int) pauseRestartPos.x, (int) pauseRestartPos.y);
                GameImage.drawImage(batch, Assets.pauseQuitImage, (int) pauseQuitPos.x, (int) pauseQuitPos.y);

                if (MainMenuScreen.soundOn) {
                    GameImage.drawImage(batch, Assets.soundOnIcon, (int) soundPos.x, (int) soundPos.y);
                } else {
                    GameImage.drawImage(batch, Assets.soundOffIcon, (int) soundPos.x, (int) soundPos.y);
                }
                AudioManager.stop(GameConstants.SOUND_MENU);
            } else if (state == 600) {
                // After level 30 this frame only switches to the congratulations state, which
                // draws from the next frame on.
                if (LevelData.currentLevel == 30) {
                    state = 1300;
                } else {
                    GameImage.drawImage(batch, Assets.backgroundImage, 0, 0);
                    GameImage.drawImage(batch, Assets.levelFailedBg, (int) panelPos.x, (int) panelPos.y);

                    // Gem, obstacle and no-death badges sit 180 pixels apart around starPos, each
                    // with its caption 10 pixels below it.
                    GameImage.drawImage(batch, gemBadge, (int) starPos.x - 180, (int) starPos.y);
                    GameImage.drawImage(batch, Assets.allGemsImage, (int) starPos.x - 190, gemBadge.getHeight() + (int) starPos.y + 10);

                    GameImage.drawImage(batch, obstacleBadge, (int) starPos.x, (int) starPos.y);
                    GameImage.drawImage(batch, Assets.hurdlesBrokenImage, (int) starPos.x - 25, obstacleBadge.getHeight() + (int) starPos.y + 10);

                    GameImage.drawImage(batch, livesBadge, (int) starPos.x + 180, (int) starPos.y);
                    GameImage.drawImage(batch, Assets.noDieImage, (int) starPos.x + 200, livesBadge.getHeight() + (int) starPos.y + 10);

                    GameImage.drawImage(batch, Assets.levelCompleteImage, (int) levelCompletePos.x, (int) levelCompletePos.y);
                    failedStarPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.levelFailedStar.getWidth() / 2);
                    failedStarPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.5)) - (Assets.levelFailedStar.getHeight() / 2);

                    // The buttons are moved to 85% of the height on every frame. The touch tests
                    // and the focus registration for this state use these positions.
                    restartPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.restartImage.getWidth() / 2);
                    restartPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.85)) - (Assets.restartImage.getHeight() / 2);

                    quitPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.8)) - (Assets.quitImage.getWidth() / 2);
                    quitPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.85)) - (Assets.quitImage.getHeight() / 2);

                    nextPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.2)) - (Assets.nextImage.getWidth() / 2);
                    nextPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.85)) - (Assets.nextImage.getHeight() / 2);

                    GameImage.drawImage(batch, Assets.quitImage, (int) quitPos.x, (int) quitPos.y);
                    GameImage.drawImage(batch, Assets.restartImage, (int) restartPos.x, (int) restartPos.y);
                    GameImage.drawImage(batch, Assets.nextImage, (int) nextPos.x, (int) nextPos.y);
                }
                AudioManager.stop(GameConstants.SOUND_MENU);
            } else if (state == 1300) {
                GameImage.drawImage(batch, congratulationsImage, 0, 0);

                // quitPos is moved to hold the menu image, so quitTouched tests this spot on this
                // screen.
                quitPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.75)) - (Assets.quitImage.getWidth() / 2);
                quitPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.8));

                GameImage.drawImage(batch, menuImage, (int) quitPos.x, (int) quitPos.y);
                GameImage.drawImage(batch, survivalImage, (int) survivalPos.x, (int) survivalPos.y);

                AudioManager.stop(GameConstants.SOUND_MENU);
            } else if (state == 500) {
                frameTick++;

                // The name-and-score panel is moved up to 35% of the height on this screen.
                panelPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.35)) - (Assets.levelFailedBg.getHeight() / 2);

                GameImage.drawImage(batch, Assets.backgroundImage, 0, 0);
                GameImage.drawImage(batch, Assets.quitImage, (int) quitPos.x, (int) quitPos.y);
                GameImage.drawImage(batch, Assets.restartImage, (int) restartPos.x, (int) restartPos.y);
                GameImage.drawImage(batch, Assets.showRankImage, (int) showRankPos.x, (int) showRankPos.y);

                GameImage.drawImage(batch, Assets.gameOverImage, (int) gameOverPos.x, (int) gameOverPos.y);
                GameImage.drawImage(batch, Assets.nameScoreImage, (int) panelPos.x, (int) panelPos.y);

                font.drawScaled(GameManager.userName, batch, (int) namePos.x, (int) namePos.y, 0.7f);
                // Score is drawn 10 pixels right of the name, centered on 34% of the height.
                font.drawScaled("" + (int) score, batch, (int) namePos.x + 10, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.34)) - (font.lineHeight / 2), 0.7f);

                GameImage.drawImage(batch, Assets.tapToChangeImage, ((int) namePos.x - 5), (int) namePos.y + 20);

                // Clearing the checkpoint makes the next arcade run start from the spawn tile.
                Hazard.pending = false;
                CheckpointTrigger.saved = false;
                pauseMusicIfPlaying();
                // ask once for a name while the default one is still set
                if (frameTick > 24) {
                    if (GameManager.userName.equalsIgnoreCase("player") && nameHintCount == 0) {
                        nameHintCount++;
                        nameEntryRequested = true;
                    }
                    frameTick = 0;
                }

            } else if (state == 700) {

                // progress is a percentage but grows by 1% of the screen width each frame.
                // Example: a width of 1280 adds 12, so from 10 toward a target of 20 it reaches 22
                // and gives progressPixels = 1280 * 22 / 100 = 281.
                if (progress < progressTarget) {

                    progress += (int) (com.taltavik.engine.GameManager.screenWidth * (0.01));
                }
                progressPixels = (int) (com.taltavik.engine.GameManager.screenWidth * progress / 100.0F);

                // Nothing is drawn until the backdrop and its position exist.
                if (Assets.backgroundImage != null) {
                    if (loadingBgPos != null) {
                        GameImage.drawImage(batch, Assets.backgroundImage, (int) loadingBgPos.x, (int) loadingBgPos.y);

                        if (loadingScreen != null) {
                            int barX = (int) (com.taltavik.engine.GameManager.screenWidth * (0.2));
                            int barY = (int) (com.taltavik.engine.GameManager.screenHeight * (0.7));
                            GameImage.drawImage(batch, loadingScreen, barX, barY);

                            // cover the part of the loading bar that is not done yet
                            if (drawnProgress < loadingScreen.getWidth()) {
                                int w = loadingScreen.getWidth() - drawnProgress;
                                int h = loadingScreen.getHeight();
                                GameImage.drawRect(batch, drawnProgress + barX, barY, w, h, 0, 76, 153);
                            }
                        }
                        drawnProgress = progressPixels;
                        drawTip(batch);
                    }
                }
            } else if (state == 900) {
                GameImage.drawImage(batch, Assets.backgroundImage, (int) loadingBgPos.x, (int) loadingBgPos.y);
                // The prompt text depends on whether input is by touch or by keys.
                if (com.taltavik.engine.GameManager.touchMode) {
                    font.drawTinted("Touch to continue", batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.5) - font.measureWidth("Touch to continue") / 2, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.5)) - (font.lineHeight / 2), 255, 255);
                } else {
                    font.drawTinted("Press any key to continue", batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.5) - font.measureWidth("Press any key to continue") / 2, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.5)) - (font.lineHeight / 2), 255, 255);
                }
            } else if (state == 1000) {

                // The arcade game-over layout places restart at 70% and quit at 85% of the height.
                restartPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.restartImage.getWidth() / 2);
                restartPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.7)) - (Assets.restartImage.getHeight() / 2);

                quitPos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.5)) - (Assets.quitImage.getWidth() / 2);
                quitPos.y = (int) (com.taltavik.engine.GameManager.screenHeight * (0.85)) - (Assets.quitImage.getHeight() / 2);

                GameImage.drawImage(batch, Assets.backgroundImage, 0, 0);
                GameImage.drawImage(batch, Assets.quitImage, (int) quitPos.x, (int) quitPos.y);
                GameImage.drawImage(batch, Assets.restartImage, (int) restartPos.x, (int) restartPos.y);
                GameImage.drawImage(batch, Assets.levelFailedBg, (int) panelPos.x, (int) panelPos.y - 50);
                GameImage.drawImage(batch, Assets.gameOverImage, (int) gameOverPos.x, (int) gameOverPos.y);
                GameImage.drawImage(batch, Assets.levelFailedStar, (int) failedStarPos.x, (int) failedStarPos.y - 30);
                // Three failed stars are drawn: one centered, one at 25% and one at 60% of the
                // width.
                GameImage.drawImage(batch, Assets.levelFailedStar, (int) (com.taltavik.engine.GameManager.screenWidth * (0.25)), (int) failedStarPos.y - 30);
                GameImage.drawImage(batch, Assets.levelFailedStar, (int) (com.taltavik.engine.GameManager.screenWidth * (0.6)), (int) failedStarPos.y - 30);

                Hazard.pending = false;
                CheckpointTrigger.saved = false;

                pauseMusicIfPlaying();
            } else if (state == 1100) {

                GameImage.drawImage(batch, Assets.backgroundImage, 0, 0);
                GameImage.drawImage(batch, saveMeImage, (int) saveMePos.x, (int) saveMePos.y);
                GameImage.drawImage(batch, yesImage, (int) yesPos.x, (int) yesPos.y);
                GameImage.drawImage(batch, noImage, (int) noPos.x, (int) noPos.y);

                // The coin total shown includes the run's uncommitted coins. The cost is drawn 16
                // pixels lower than its label position.
                int coinTotal = GameManager.storedCoins + coinsCollected;
                scoreFont.drawScaled("" + coinTotal, batch, (int) reviveCoinsPos.x, (int) reviveCoinsPos.y, 0.7f);
                scoreFont.drawScaled("" + reviveCost, batch, (int) reviveCostPos.x, (int) reviveCostPos.y + 16, 0.7f);
            } else if (state == 1200) {

                // The first help frame only loads the image, and drawing starts on the next frame.
                if (helpImage == null) {

                    if (com.taltavik.engine.GameManager.touchMode) {

                        helpImage = new GameImage("HelpView/helpview.png");
                    } else {
                        helpImage = new GameImage("HelpView/helpview2.png");
                    }
                } else {
                    GameImage.drawImage(batch, helpImage, 0, 0);
                    if (com.taltavik.engine.GameManager.touchMode) {
                        // Centers scaled text by halving the measured width and scaling it by 0.7.
                        // Example: a measured width of 400 is offset by 140.
                        GameManager.gameplayFont.drawScaled("Touch to continue", batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.5) - GameManager.gameplayFont.measureWidth("Touch to continue") / 2 * 0.7f, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.96)) - (GameManager.gameplayFont.lineHeight / 2), 0.7f);

                    } else {
                        GameManager.gameplayFont.drawScaled("Press Any Key To Continue", batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.5) - GameManager.gameplayFont.measureWidth("Press Any  Key to continue") / 2 * 0.7f, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.96)) - (GameManager.gameplayFont.lineHeight / 2), 0.7f);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Draws "TIP: " at 20% of the height, then the chosen tip's lines upper-cased at scale 0.6.
     * Each line is centered and shifted right by 1% of the width, starting at 30% of the height.
     * Lines are spaced by 5% of the height plus the font line height. Example: a height of 720 and
     * a line height of 30 give a 66-pixel step. Nothing is drawn while font is null.
     */
    private void drawTip(PolygonSpriteBatch batch) {
        if (font != null) {

            String tip = "TIP: ";
            font.drawTinted(tip, batch, (int) (com.taltavik.engine.GameManager.screenWidth * 0.5f) - font.measureWidth(tip) / 2, ((int) (com.taltavik.engine.GameManager.screenHeight * 0.2f)) - (font.lineHeight / 2), 255, 255);

            int xStart = (int) (com.taltavik.engine.GameManager.screenWidth * (0.01));
            for (int i = 0; i < tips[tipIndex].length; i++) {

                String lineText = tips[tipIndex][i].toUpperCase();

                int interval = (int) (com.taltavik.engine.GameManager.screenHeight * (0.05));
                int lineX = (int) (com.taltavik.engine.GameManager.screenWidth * 0.5) + xStart - (int) (font.measureWidth(lineText) / 2 * 0.6f);
                int lineY = ((int) (com.taltavik.engine.GameManager.screenHeight * 0.3f)) - (font.lineHeight / 2) + (interval + font.lineHeight) * i;

                font.drawScaled(lineText, batch, lineX, lineY, 0.6f);

            }
        }
    }

    /**
     * Keeps the scroll offset between -(height - screenHeight) and 0. Example: a background 1000
     * tall on a 720 screen gives a minimum of -280. A background shorter than the screen ends at a
     * positive offset, such as 120 for a height of 600.
     */
    public static void clampBackground() {
        if (background.scrollSpeed > 0) {
            background.scrollSpeed = 0;
        }
        if (background.scrollSpeed + background.height < com.taltavik.engine.GameManager.screenHeight) {
            background.scrollSpeed = -(background.height - com.taltavik.engine.GameManager.screenHeight);
        }
    }

    /**
     * Any key leaves the help screen. In play, the first key after a respawn only unlocks input.
     * The jump and dash codes then act when the banner has not arrived, no hazard is pending and
     * the hero is not exploding, and the last listed code opens the pause screen.
     */
    @Override
    public final void onKey(int keyCode) {

        if (state == 1200) {
            helpImage = null;
            state = 100;
        } else if (state == 100) {

            // The unlock key is used up here and does not also jump or dash.
            if (hero.position.x == spawnX && hero.position.y == spawnY) {
                hero.animation.play(GameConstants.idleAnim, false, -1);
                inputEnabled = true;
            } else if (hero.position.x == checkpointSpawnX && hero.position.y == checkpointSpawnY) {
                hero.animation.play(GameConstants.idleAnim, false, -1);
                inputEnabled = true;
            } else if (keyCode == 114 || keyCode == 104 || keyCode == 105 || keyCode == 106) {
                // jump keys
                if (!Banner.arrived && !Hazard.pending && hero.animation.animationId != GameConstants.explosionAnim) {
                    jumpHeld = true;
                    hero.jump();
                    touchConsumed = false;
                }
            } else if (keyCode == 117 || keyCode == 107 || keyCode == 109 || keyCode == 110 || keyCode == 112 || keyCode == 111) {
                // dash keys
                GameWorld.dashPressed = true;
                if (!Banner.arrived && !Hazard.pending && hero.animation.animationId != GameConstants.explosionAnim) {
                    dashHeld = true;
                    hero.dash();
                }
            } else if (keyCode == 102) {

                // Unlike openPauseMenu, this path has no one-second check and no click sound.
                releaseBackground();
                Assets.loadBackground();
                state = 200;
            }
        }
    }

    /**
     * Releasing a jump key ends the held jump and marks the touch as consumed. Releasing a dash
     * key ends the held dash.
     */
    @Override
    public final void onKeyReleased(int keyCode) {
        if (state == 100) {
            if (keyCode == 114 || keyCode == 104 || keyCode == 105 || keyCode == 106) {
                jumpHeld = false;
                GameWorld.jumpPressed = false;
                touchConsumed = true;
            }
            if (keyCode == 117 || keyCode == 107 || keyCode == 109 || keyCode == 110 || keyCode == 112 || keyCode == 111) {
                dashHeld = false;
            }
        }
    }

    /**
     * Routes a touch by state. Loading ignores touches, help returns to play, and play unlocks,
     * pauses, jumps or dashes. The menu states test their buttons in order, and the first hit acts
     * and usually returns.
     */
    @Override
    public final void onTouch(int touchX, int touchY) {
        if (state == 700) {

        } else if (state == 1200) {

            helpImage = null;
            state = 100;
        } else {
            float x = touchX;
            float y = touchY;

            if (state == 100) {
                // The first touch anywhere on the screen after a fresh spawn only unlocks input
                // and stops the death sound.
                if (hero.position.x == spawnX && hero.position.y == spawnY) {
                    if (touchX >= 0 && touchX <= com.taltavik.engine.GameManager.screenWidth && touchY >= 0 && touchY <= com.taltavik.engine.GameManager.screenHeight) {

                        AudioManager.stop(GameConstants.SOUND_PLAYER_DIE);
                        inputEnabled = true;
                        hero.animation.play(GameConstants.idleAnim, true, -1);
                        return;
                    }
                } else if (hero.position.x == checkpointSpawnX && hero.position.y == checkpointSpawnY
                        && touchX >= 0 && touchX <= com.taltavik.engine.GameManager.screenWidth && touchY >= 0 && touchY <= com.taltavik.engine.GameManager.screenHeight) {

                    AudioManager.stop(GameConstants.SOUND_PLAYER_DIE);
                    hero.animation.play(GameConstants.idleAnim, true, -1);
                    inputEnabled = true;
                    return;
                }

                // The pause button's hit area extends 5 pixels beyond the image on every side.
                if (x >= pausePos.x - 5.0F && x <= pausePos.x + Assets.pauseImage.getWidth() + 5.0F
                        && y >= pausePos.y - 5.0F && y <= pausePos.y + Assets.pauseImage.getHeight() + 5.0F) {

                    openPauseMenu();
                } else if (touchX >= com.taltavik.engine.GameManager.screenWidth * 0.49 && touchX <= com.taltavik.engine.GameManager.screenWidth && touchY >= 0 && touchY <= com.taltavik.engine.GameManager.screenHeight) {
                    // right half of the screen dashes
                    if (!Banner.arrived && !Hazard.pending && hero.animation.animationId != GameConstants.explosionAnim) {
                        dashHeld = true;
                        hero.dash();
                    }
                } else if (touchX >= com.taltavik.engine.GameManager.screenWidth * 0 && touchX <= com.taltavik.engine.GameManager.screenWidth * 0.48 && touchY >= 0 && touchY <= com.taltavik.engine.GameManager.screenHeight) {
                    // left half of the screen jumps
                    if (!Banner.arrived && !Hazard.pending && hero.animation.animationId != GameConstants.explosionAnim) {
                        jumpHeld = true;
                        hero.jump();
                        touchConsumed = false;
                    }
                }
            } else if (state == 200) {

                boolean restartSelected = false;
                // Restart is tested first, then quit. Either one returns before resume and the
                // sound toggle are checked.
                if (x >= pauseRestartPos.x && touchX <= pauseRestartPos.x + Assets.pauseRestartImage.getWidth() && y >= pauseRestartPos.y && touchY <= pauseRestartPos.y + Assets.pauseRestartImage.getHeight()) {

                    restartLevel();
                    restartSelected = true;
                }
                if (restartSelected || pauseQuitTouched(touchX, touchY)) {
                    return;
                }
                if (x >= resumePos.x && touchX <= resumePos.x + Assets.resumeImage.getWidth() && y >= resumePos.y && touchY <= resumePos.y + Assets.resumeImage.getHeight()) {

                    resumeGame();
                }
                // Toggling sound pauses the music or makes sure it is playing, without restarting
                // it from the beginning.
                if ((x >= soundPos.x && touchX <= soundPos.x + Assets.soundOnIcon.getWidth() && y >= soundPos.y && touchY <= soundPos.y + Assets.soundOnIcon.getHeight())) {
                    if (MainMenuScreen.soundOn) {
                        MainMenuScreen.soundOn = false;
                        if (music != null) {
                            music.pause();
                        }
                    } else {
                        MainMenuScreen.soundOn = true;
                        if (music != null) {
                            music.ensurePlaying();
                        }
                    }
                }
            }

            if (state == 1100) {
                // Strict bounds, so touches exactly on the button's edge miss it.
                if (x > yesPos.x && y > yesPos.y && x < yesPos.x + yesImage.getWidth() && y < yesPos.y + yesImage.getHeight()) {
                    if (MainMenuScreen.soundOn) {
                        music.play();
                    }
                    // Coins are merged, the cost is paid and then the cost doubles. Example: 30
                    // stored, 5 collected and a cost of 10 leave 25 stored and a next cost of 20.
                    GameManager.storedCoins = GameManager.storedCoins + coinsCollected;
                    coinsCollected = 0;
                    GameManager.storedCoins = GameManager.storedCoins - reviveCost;
                    // Each accepted revive doubles the price: 10, 20, 40, 80 and so on. destroy
                    // puts it back to 10 for the next run.
                    reviveCost = reviveCost + reviveCost;
                    Log.logRaw("new total coins: " + GameManager.storedCoins);
                    Log.logRaw("new reviveCost: " + reviveCost);
                    saveCoins();
                    com.taltavik.engine.GameWorld.gameObjects.items.clear();
                    tileMap.clearVisited();
                    // Uses the same spawn pick as the first survival spawn, with the last slot
                    // folded onto index 0.
                    int spawnIndex = PlatformService.randomInt(survivalSpawns.length);
                    if (spawnIndex == survivalSpawns.length - 1) {
                        spawnIndex = 0;
                    }

                    Log.logRaw("Randomly Reviving Player At: " + survivalSpawns[spawnIndex]);
                    spawnTile = survivalSpawns[spawnIndex];

                    tileMap.visited[0][((int) spawnTile.y / TileMap.tileHeight)][(int) spawnTile.x / TileMap.tileWidth] = true;
                    int spawnBottomY = (int) (spawnTile.y + TileMap.tileHeight);
                    spawnTileX = (int) spawnTile.x;

                    spawnTileY = spawnBottomY;
                    Log.logRaw("spawnTilePos_y: " + spawnBottomY);
                    Log.logRaw("gapBetweenSpawnTileScreenY: " + cameraOffsetY);
                    tileMap.scrollX = spawnTileX - cameraOffsetX;
                    tileMap.scrollY = spawnTileY - cameraOffsetY;

                    hero.animation.play(GameConstants.runAnim, false, 1);
                    spawnX = (int) (spawnTile.x) - tileMap.scrollX;
                    spawnY = spawnBottomY + TileMap.tileHeight - (hero.animation.getHeight() / 2) - tileMap.scrollY;

                    hero.position.x = spawnX;
                    hero.position.y = spawnY;
                    Log.logRaw("Revive: Unicorn Pos: " + hero.position);
                    // A revive resets the gem and obstacle counts, but the survival score is kept.
                    GemPickup.gemCount = 0;

                    Hazard.brokenObstacles = 0;

                    Hazard.pending = false;

                    state = 100;

                    // Rebuilds the level backdrop that releaseBackground dropped when the prompt
                    // opened.
                    Assets.backgroundImage = null;

                    reloadBackgroundImage();

                } else if (x > noPos.x && y > noPos.y && x < noPos.x + noImage.getWidth() && y < noPos.y + noImage.getHeight()) {

                    // Declining still banks the run's coins before the game-over screen.
                    GameManager.storedCoins = GameManager.storedCoins + coinsCollected;
                    coinsCollected = 0;
                    saveCoins();
                    if (MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_GAME_OVER)) {

                        Log.logRaw("play gameover3");
                        AudioManager.play(GameConstants.SOUND_GAME_OVER);
                    }

                    state = 500;
                    nameHintCount = 0;
                    return;
                }
            }
            if (state == 600) {

                // Restart and quit are tested first, and each one returns when it handles the
                // touch.
                if (restartTouched(touchX, touchY) || quitTouched(touchX, touchY)) {
                    return;
                }
                Log.logRaw("check Next Selected");
                boolean nextSelected = false;
                if (x >= nextPos.x && touchX <= nextPos.x + Assets.nextImage.getWidth() && y >= nextPos.y && touchY <= nextPos.y + Assets.nextImage.getHeight()) {
                    Hazard.pending = false;
                    CheckpointTrigger.saved = false;
                    // Raises the level, then calls the same changeView(2000) as restartLevel, so
                    // the next level is built through the same path.
                    LevelData.currentLevel += 1;

                    Hazard.collided = false;
                    GameWorld.nextLocked = false;
                    if (MainMenuScreen.soundOn) {
                        GameManager.playClickSound();
                    }

                    GameManager.changeView(2000);
                    nextSelected = true;
                }

                if (nextSelected) {
                    return;
                }
                AudioManager.stop(GameConstants.SOUND_MENU);
            }
            if (state == 1300) {

                // Any touch outside quitPos starts survival mode.
                if (!quitTouched(touchX, touchY)) {
                    MainMenuScreen.survivalMode = true;
                    MainMenuScreen.arcadeMode = false;
                    GameManager.changeView(2000);
                    if (MainMenuScreen.soundOn) {
                        GameManager.playClickSound();
                    }

                    AudioManager.stop(GameConstants.SOUND_MENU);
                }

            } else if (state == 500) {
                // The top score is saved on any touch on this screen, before the buttons are
                // tested.
                PreferencesStore.saveValue("topScore", "" + GameManager.topScore);
                if (!quitTouched(touchX, touchY)) {
                    if (!restartTouched(touchX, touchY)) {
                        if (!rankingTouched(touchX, touchY)) {
                            try {
                                // The name panel's hit area uses panelPos and the name-score image
                                // size.
                                if ((x >= panelPos.x && touchX <= panelPos.x + Assets.nameScoreImage.getWidth() && y >= panelPos.y && touchY <= panelPos.y + Assets.nameScoreImage.getHeight())) {
                                    Log.logRaw("check Your Name Selected");
                                    nameEntryRequested = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
            } else if (state == 1000) {
                if (!quitTouched(touchX, touchY)) {
                    restartTouched(touchX, touchY);
                }
            }
        }
    }

    /**
     * In any state except loading, releasing the jump pointer ends the held jump and marks the
     * touch as consumed, and releasing the dash pointer ends the held dash.
     */
    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {
        if (state == 700) {

        } else {
            if (pointerId == jumpPointerId) {
                jumpHeld = false;
                GameWorld.jumpPressed = false;
                touchConsumed = true;
            }
            if (pointerId == dashPointerId) {
                dashHeld = false;
            }
        }

    }

    @Override
    public final void onTouchDragged(int x, int y) {
        if (state == 700) {

        }
    }

    /**
     * Back returns to view 1000 from states 800, 600 and 500, pauses from play and resumes from
     * the pause screen.
     */
    @Override
    public final void onBack() {
        if (state == 800) {
            GameManager.changeView(1000);
        } else if (state == 600) {
            GameManager.changeView(1000);
        } else if (state == 500) {
            GameManager.changeView(1000);
        } else if (state == 100) {
            openPauseMenu();
        } else if (state == 200) {
            // state is set before resumeGame, so play resumes even when its one-second check
            // returns early, although the backdrop is then not reloaded.
            state = 100;
            resumeGame();
        }
    }

    @Override
    public final void onPause() {

        // The music is stopped, not paused, when the app is paused. onResume plays it again if
        // sound is on.
        if (music != null) {
            music.stop();
        }
    }

    @Override
    public final void onResume() {

        if (music != null) {
            if (MainMenuScreen.soundOn) {
                music.play();
            }
        }
    }

    /**
     * Drops the level backdrop texture and image before a menu screen. reloadBackgroundImage
     * restores both from their stored paths.
     */
    public static void releaseBackground() {
        background.texture = null;
        backgroundImage = null;
    }

    private static void reloadBackgroundImage() {
        ScrollingBackground scrollingBackground = background;
        scrollingBackground.loadTexture(scrollingBackground.path);
        backgroundImage = new GameImage(backgroundFile);
    }

    /**
     * Builds the scrolling layer and the static backdrop. Arcade mode takes both names from
     * LevelData. Survival mode uses the default pair, or a second pair when altBackground is true.
     */
    public static void loadBackground(boolean altBackground) {
        if (MainMenuScreen.arcadeMode) {
            background = new ScrollingBackground(LevelData.getBackgroundName());
            backgroundFile = LevelData.getBonusBackgroundName();
            backgroundImage = new GameImage(backgroundFile);
        } else {
            if (!altBackground) {
                background = new ScrollingBackground("bg.png");
                backgroundFile = "bg2.png";
                backgroundImage = new GameImage(backgroundFile);
            } else {
                backgroundFile = "bg22.png";
                background = new ScrollingBackground("bg21.png");
                backgroundImage = new GameImage("bg22.png");
            }

        }
    }

    /**
     * Releases the sounds, the points and every screen image, then resets the static flags and
     * counters the next screen depends on. It sets lives to 5 and reviveCost to 10, releases the
     * music, and loads the click sound again if it is missing.
     */
    @Override
    public final void destroy() {
        AudioManager.releaseAll();
        pausePos = null;
        resumePos = null;
        pauseRestartPos = null;
        pauseQuitPos = null;
        nextPos = null;
        spareButtonPos = null;
        spawnTile = null;
        spareSpawnPos = null;
        loadingBgPos = null;
        spareHudPos = null;
        spareLivesPos = null;
        gameOverPos = null;
        panelPos = null;
        spareRankPos = null;
        showRankPos = null;
        spareScorePos = null;
        tapToChangePos = null;
        restartPos = null;
        quitPos = null;
        AssetDisposer.disposeImage(loadingScreen);
        loadingScreen = null;
        pausedPos = null;
        namePos = null;
        checkpointTile = null;
        spareBonusPos = null;
        centerRestartPos = null;
        backButtonPos = null;
        failedStarPos = null;
        starPos = null;
        spareStarPos = null;
        levelCompletePos = null;
        // Drops the hero's trail array before hero itself is nulled.
        hero.normalTrails = null;
        obstacleBadge = null;
        gemBadge = null;
        livesBadge = null;
        survivalSpawns = null;
        AssetDisposer.disposeImage(Assets.nextImage);
        AssetDisposer.disposeImage(Assets.pauseImage);
        AssetDisposer.disposeImage(Assets.resumeImage);
        AssetDisposer.disposeImage(Assets.pauseRestartImage);
        AssetDisposer.disposeImage(Assets.pauseQuitImage);
        AssetDisposer.disposeImage(Assets.levelImage1);
        AssetDisposer.disposeImage(Assets.levelImage2);
        AssetDisposer.disposeImage(Assets.levelImage4);
        AssetDisposer.disposeImage(Assets.levelImage3);
        AssetDisposer.disposeImage(Assets.levelImage5);
        AssetDisposer.disposeImage(Assets.levelImage6);
        AssetDisposer.disposeImage(Assets.levelImage7);
        AssetDisposer.disposeImage(Assets.levelImage8);
        AssetDisposer.disposeImage(Assets.levelImage9);
        AssetDisposer.disposeImage(Assets.gameOverImage);
        AssetDisposer.disposeImage(Assets.nameScoreImage);
        AssetDisposer.disposeImage(Assets.levelImage11);
        AssetDisposer.disposeImage(Assets.showRankImage);
        AssetDisposer.disposeImage(Assets.tapToChangeImage);
        AssetDisposer.disposeImage(Assets.restartImage);
        AssetDisposer.disposeImage(Assets.quitImage);
        AssetDisposer.disposeImage(Assets.backButtonImage);
        AssetDisposer.disposeImage(Assets.iconImage);
        AssetDisposer.disposeImage(Assets.scorePowerImage);
        AssetDisposer.disposeImage(Assets.hurdlesImage);
        AssetDisposer.disposeImage(Assets.backButtonImage);
        AssetDisposer.disposeImage(Assets.pausedImage);
        AssetDisposer.disposeImage(Assets.levelFailedStar);
        AssetDisposer.disposeImage(Assets.allGemsImage);
        AssetDisposer.disposeImage(Assets.hurdlesBrokenImage);
        AssetDisposer.disposeImage(Assets.noDieImage);
        AssetDisposer.disposeImage(Assets.levelFailedBg);
        AssetDisposer.disposeImage(Assets.starImage);
        AssetDisposer.disposeImage(Assets.noStarImage);
        AssetDisposer.disposeImage(Assets.levelCompleteImage);
        AssetDisposer.disposeImage(Assets.trailImage3);
        AssetDisposer.disposeImage(Assets.trailImage2);
        AssetDisposer.disposeImage(Assets.levelImage12);
        AssetDisposer.disposeImage(Assets.trailImage1);
        AssetDisposer.disposeImage(Assets.levelImage10);
        AssetDisposer.disposeImage(Assets.checkPointImage2);
        AssetDisposer.disposeImage(Assets.checkPointImage1);
        AssetDisposer.disposeImage(Assets.endPointImage);
        // Each disposed image's field is nulled, so a later screen cannot draw a disposed image.
        Assets.backgroundImage = null;
        Assets.nextImage = null;
        Assets.pauseImage = null;
        Assets.resumeImage = null;
        Assets.pauseRestartImage = null;
        Assets.pauseQuitImage = null;
        Assets.levelImage1 = null;
        Assets.levelImage2 = null;
        Assets.levelImage4 = null;
        Assets.levelImage3 = null;
        Assets.levelImage5 = null;
        Assets.levelImage6 = null;
        Assets.levelImage7 = null;
        Assets.levelImage8 = null;
        Assets.levelImage9 = null;
        Assets.gameOverImage = null;
        Assets.nameScoreImage = null;
        Assets.levelImage11 = null;
        Assets.showRankImage = null;
        Assets.tapToChangeImage = null;
        Assets.restartImage = null;
        Assets.quitImage = null;
        Assets.backButtonImage = null;
        Assets.iconImage = null;
        Assets.scorePowerImage = null;
        Assets.hurdlesImage = null;
        Assets.backButtonImage = null;
        Assets.pausedImage = null;
        Assets.levelFailedStar = null;
        Assets.allGemsImage = null;
        Assets.hurdlesBrokenImage = null;
        Assets.noDieImage = null;
        Assets.levelFailedBg = null;
        Assets.starImage = null;
        Assets.noStarImage = null;
        Assets.levelCompleteImage = null;
        Assets.trailImage3 = null;
        Assets.trailImage2 = null;
        Assets.levelImage12 = null;
        Assets.trailImage1 = null;
        Assets.levelImage10 = null;
        Assets.checkPointImage2 = null;
        Assets.checkPointImage1 = null;
        Assets.endPointImage = null;
        com.taltavik.engine.GameWorld.instance = null;
        instance = null;
        GameWorld.instance = null;
        hero = null;
        explosion = null;
        background.texture = null;
        background = null;
        backgroundImage = null;
        tileMap = null;
        tileImages = null;
        font = null;
        checkpointFont = null;
        com.taltavik.engine.GameWorld.instance = null;
        stage = null;
        scoreFont = null;
        // Static counters and flags go back to their starting values, so the next screen begins a
        // fresh run.
        score = 0.0F;
        GameWorld.reset();
        Hazard.pending = false;
        Banner.arrived = false;
        CheckpointTrigger.saved = false;
        GemPickup.collected = false;
        lives = 5;
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        GemPickup.gemCount = 0;
        Hazard.brokenObstacles = 0;
        Hazard.collided = false;
        coinsCollected = 0;
        inputEnabled = false;
        AssetDisposer.disposeImage(helpImage);
        AssetDisposer.disposeImage(saveMeImage);
        AssetDisposer.disposeImage(yesImage);
        AssetDisposer.disposeImage(noImage);
        saveMeImage = null;
        yesImage = null;
        noImage = null;
        // The revive price returns to its first value for the next survival run.
        reviveCost = 10;
        AssetDisposer.disposeImage(congratulationsImage);
        AssetDisposer.disposeImage(survivalImage);
        AssetDisposer.disposeImage(menuImage);
        congratulationsImage = null;
        survivalImage = null;
        menuImage = null;
        // Restores the click sound that the constructor released for gameplay.
        if (GameManager.clickSound == null) {
            try {
                GameManager.clickSound = new SoundClip("/Audio/click.ogg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Centers both revive labels on the width of the coin-total text, so the cost label shares the
     * coin figure's left edge. Example: a width of 1280 and a text width of 60 give x = 610.
     */
    public final void centerReviveLabels() {

        String text = "" + (GameManager.storedCoins + coinsCollected);
        reviveCoinsPos.x = com.taltavik.engine.GameManager.screenWidth * (0.5f) - scoreFont.measureWidth(text) / 2;
        reviveCostPos.x = com.taltavik.engine.GameManager.screenWidth * (0.5f) - scoreFont.measureWidth(text) / 2;
    }

    /**
     * Stores the coin total as a string under the StoredCoins preference.
     */
    private static void saveCoins() {
        PreferencesStore.saveValue("StoredCoins", "" + GameManager.storedCoins);
    }

    /**
     * Requires strictly more coins than the cost. Example: 8 stored plus 2 collected against a
     * cost of 10 gives 10 > 10, which is false, and the run ends.
     */
    public static boolean canAffordRevive() {
        return GameManager.storedCoins + coinsCollected > reviveCost;
    }

    /**
     * Takes the text from the name prompt and keeps at most 8 characters. Example: "abcdefghij"
     * becomes "abcdefgh". A name that is blank or that differs from the current one only by case
     * is not stored. An accepted name is saved and re-centered at 65% of the width.
     */
    @Override
    public final void handleMessage(String message) {
        if (message != null) {

            if (message.length() > 8) {
                message = message.substring(0, 8);
            }
            if (!GameManager.userName.trim().toLowerCase().equals(message.toLowerCase()) && !message.trim().equals("")) {
                GameManager.userName = message;

                PreferencesStore.saveValue("userName", GameManager.userName);
                namePos.x = (int) (com.taltavik.engine.GameManager.screenWidth * (0.65)) - (font.measureWidth(GameManager.userName) / 2);
            }
        }

    }


    /**
     * Opens the pause screen unless pause or resume was accepted less than a second ago. It swaps
     * in the menu backdrop and plays the click sound when sound is on.
     */
    private void openPauseMenu() {
        long timeNow = PlatformService.currentMillis();

        // ignore repeated presses within one second
        if (timeNow - lastPressTime < 1000) {
            return;
        }
        lastPressTime = timeNow;


        releaseBackground();
        Assets.loadBackground();
        Log.logRaw("checkPauseSelected");
        if (MainMenuScreen.soundOn) {
            GameManager.playClickSound();
        }

        AudioManager.stop(GameConstants.SOUND_MENU);
        state = 200;
    }


    /**
     * Returns to play unless pause or resume was accepted less than a second ago, rebuilding the
     * level backdrop first.
     */
    private void resumeGame() {
        long timeNow = PlatformService.currentMillis();

        if (timeNow - lastPressTime < 1000) {
            return;
        }
        lastPressTime = timeNow;

        Assets.backgroundImage = null;
        reloadBackgroundImage();
        Log.logRaw("checkResumeSelected");
        if (MainMenuScreen.soundOn) {
            GameManager.playClickSound();
        }
        state = 100;
    }

    /**
     * Tests the touch against the pause screen's quit button and leaves to view 1000 on a hit. Any
     * exception is printed and counts as a miss.
     */
    private boolean pauseQuitTouched(int touchX, int touchY) {
        float x = touchX;

        try {
            if (x >= pauseQuitPos.x && touchX <= pauseQuitPos.x + Assets.pauseQuitImage.getWidth() && touchY >= pauseQuitPos.y && touchY <= pauseQuitPos.y + Assets.pauseQuitImage.getHeight()) {
                quitGame();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static void quitGame() {
        Log.logRaw("checkQuitSelected");
        GameManager.changeView(1000);
        if (MainMenuScreen.soundOn) {
            GameManager.playClickSound();
        }
    }

    /**
     * Tests the touch against quitPos, which differs between screens, and leaves to view 1000 on a
     * hit.
     */
    private boolean quitTouched(int touchX, int touchY) {
        float x = touchX;

        try {
            if (x >= quitPos.x && touchX <= quitPos.x + Assets.quitImage.getWidth() && touchY >= quitPos.y && touchY <= quitPos.y + Assets.quitImage.getHeight()) {
                quitGame();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Tests the touch against restartPos and restarts the level on a hit.
     */
    private boolean restartTouched(int touchX, int touchY) {
        float x = touchX;

        try {
            if (x >= restartPos.x && touchX <= restartPos.x + Assets.restartImage.getWidth() && touchY >= restartPos.y && touchY <= restartPos.y + Assets.restartImage.getHeight()) {
                restartLevel();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears the checkpoint and any pending hazard so the level restarts from its spawn. It then
     * switches to view 2000 and sets lives back to 5.
     */
    private void restartLevel() {
        Hazard.pending = false;
        CheckpointTrigger.saved = false;

        Log.logRaw("check Restart  Game Over  Selected");
        GameManager.changeView(2000);
        lives = 5;
        Hazard.collided = false;
        if (MainMenuScreen.soundOn) {
            GameManager.playClickSound();
        }
    }

    /**
     * Opens view 5000 when the ranking button is touched.
     */
    private boolean rankingTouched(int touchX, int touchY) {
        float x = touchX;

        try {
            if (x >= showRankPos.x && touchX <= showRankPos.x + Assets.showRankImage.getWidth() && touchY >= showRankPos.y && touchY <= showRankPos.y + Assets.showRankImage.getHeight()) {
                Log.logRaw("check Show Ranking Selected");
                GameManager.changeView(5000);
                if (MainMenuScreen.soundOn) {
                    GameManager.playClickSound();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onSwipe(int direction) {
    }
}
