/*
 * Runs the game as a libGDX application and input processor. create() records the main thread,
 * builds the sprite batch, shared images and preferences, resets game state and then starts the
 * game, in that order. render() advances GameManager in fixed 16 ms steps and draws the world
 * layer, then the HUD, or a wait screen while paused. Touches are scaled from window pixels to an
 * 800 by 480 space, and keys become action codes, before reaching GameManager. Static fields
 * instance, paused, pauseHandled and mainThreadId are read by other classes, and WorkerThread runs
 * updates on its own thread while loading is true.
 */
package com.taltavik.engine2;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.engine.Caches;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.Point;
import com.taltavik.engine.GameWorld;
import com.taltavik.engine.SpriteFont;

import java.io.IOException;
import java.util.Random;

public final class GameApplication extends ApplicationAdapter implements InputProcessor {
    /**
     * GameImage compares the current thread with this id to choose between loading a texture
     * directly and posting the load to the render thread.
     */
    public static long mainThreadId;
    /**
     * While paused is true and loading is false, render() draws the wait screen instead of the
     * game.
     */
    public static boolean paused = false;
    /**
     * Lets render() call GameManager.pause() only once per pause, however many update steps pass
     * while paused; create() sets it back to false.
     */
    public static boolean pauseHandled = false;
    /**
     * Set by the constructor and read inside create(), so the constructor must run before
     * create().
     */
    public static GameApplication instance;
    static float[] scratchFloats = new float[3];
    private final int gridCols = 6, gridRows = 10;
    /**
     * keyDown and keyUp pass these to GameManager in place of raw libGDX key codes.
     */
    public final int actionCode101 = 101;
    public final int actionCode102 = 102;
    public final int actionCode103 = 103;
    public final int actionCode104 = 104;
    public final int actionCode105 = 105;
    public final int actionCode106 = 106;
    public final int actionCode107 = 107;
    public final int actionCode108 = 108;
    public final int actionCode109 = 109;
    public final int actionCode110 = 110;
    public final int actionCode111 = 111;
    public final int actionCode112 = 112;
    public final int actionCode113 = 113;
    public final int actionCode114 = 114;
    public final int actionCode115 = 115;
    public final int actionCode116 = 116;
    public final int actionCode117 = 117;

    public final int actionCode150 = 150;
    public final int actionCode151 = 151;
    public final int actionCode152 = 152;
    public final int actionCode153 = 153;
    public final int actionCode154 = 154;
    public final int actionCode155 = 155;
    public final int actionCode156 = 156;
    /**
     * render() opens this batch once per frame in either branch and closes it once at the end.
     */
    public PolygonSpriteBatch spriteBatch;
    public SkeletonRenderer skeletonRenderer;
    /**
     * No shown code assigns this, and every use first checks it for null.
     */
    public GestureTracker gestureTracker;
    public GameManager gameManager;
    public PlatformBridge bridge;
    public boolean showFps = false;
    boolean reservedFlag = false;
    boolean spareFlag = false;
    public boolean debugDraw = false;
    public Random random = new Random();
    /**
     * Read in a loop by WorkerThread on another thread; volatile makes a write from this thread
     * visible there.
     */
    public volatile boolean loading = false;
    public boolean exiting = false;
    /**
     * Set by resize() and used as divisors when scaling touch coordinates to 800 by 480.
     */
    int windowWidth;
    int windowHeight;
    /**
     * Starts at 0, so the first frame's delta is the whole epoch time and is cut to one step by
     * the clamp in render().
     */
    long lastTimeMillis;
    /**
     * Milliseconds received but not yet used up by 16 ms update steps.
     */
    long accumulator;
    boolean inBackground = false;
    /**
     * These hold the cameras' own combined matrix objects, not copies, taken once in create().
     */
    private Matrix4 worldProjection;
    private Matrix4 hudProjection;
    private int fps;
    /**
     * fpsSum adds one frame rate per frame and fpsFrames counts those frames; both are cleared
     * each time fps is recomputed.
     */
    private int fpsSum;
    private int fpsFrames;
    private long lastFrameMillis;
    private long lastFpsMillis;
    final int maxPointers = 16;
    int lastPointer = -1;

    /**
     * The bridge supplies the game name, version and its own initialize() step that create()
     * calls.
     */
    public GameApplication(PlatformBridge bridge) {
        instance = this;
        this.bridge = bridge;
    }

    public final void create() {
        // Recorded before any GameImage is built below, so those images take GameImage's direct
        // load branch on this thread.
        mainThreadId = Thread.currentThread().getId();
        // From here on, this object receives the key and touch callbacks defined below.
        Gdx.input.setInputProcessor(this);
        this.spriteBatch = new PolygonSpriteBatch();
        this.skeletonRenderer = new SkeletonRenderer();
        this.skeletonRenderer.setPremultipliedAlpha(false);
        // 800 by 480 is the virtual screen that touch scaling and the wait screen in render() also
        // use.
        GameManager.screenWidth = 800;
        GameManager.screenHeight = 480;
        GameApplication.paused = false;
        GameApplication.pauseHandled = false;
        GameImage.tint = Color.WHITE;
        // An IOException from any of these loads is logged and reported, and create() carries on
        // with the fields assigned before it.
        try {
            GameImage.pixel = new GameImage("donotdelete/pixel");
            GameImage.font = new SpriteFont("/donotdelete/font");
            GameImage.selectionCorner = new GameImage("selectionCorner.png");
            GameImage.app = GameApplication.instance;
            GameImage.scratchSprite = new Sprite();
        } catch (IOException e) {
            Log.logException("Bitmap->static initializer", e);
            PlatformService.reportError("Bitmap->static initializer", e);
        }
        MusicPlayer.activeCount = 0;
        SoundClip.instanceCount = 0;
        // 255 sets all eight bits that Log gives a prefix to (1 to 128), so every level prints.
        Log.logLevel = 255;

        // e.g. label "1.0 beta" gives the name "com.taltavik.1.0_beta"; changing the
        // label string changes the name.
        String preferencesName = GameApplication.instance.bridge.getGameName().replace(" ", "_");
        PreferencesStore.preferences = Gdx.app.getPreferences("com.taltavik." + preferencesName);
        Caches.initialize();

        // Static game state is reset before the new GameManager and the bridge are created, so
        // they start from cleared values.
        GameManager.reset();
        GameWorld.resetState();
        this.gameManager = new GameManager();
        this.bridge.initialize();
        // The matrices are read after bridge.initialize(), so GameManager.viewports must exist by
        // then.
        this.worldProjection = GameManager.viewports.worldCamera.combined;
        this.hudProjection = GameManager.viewports.hudCamera.combined;
        GameManager manager = this.gameManager;
        try {
            // A failure here is logged and reported rather than thrown, so create() still reaches
            // the pointer assignment below.
            com.taltavik.gameplay.GameManager.initGame();
        } catch (Exception e) {
            Log.logException("GameManager->startGame", e);
            PlatformService.reportError("GameManager->startGame", e);
        }
        // The pointer object is assigned only after game setup has run.
        manager.pointer = new Point();
    }

    public final void resize(int width, int height) {
        // gameManager is set only near the end of create(), so this skips the viewports if resize
        // comes first; the window size below is stored in every case.
        if (this.gameManager != null) {
            GameManager.viewports.worldViewport.update(width, height);
            GameManager.viewports.hudViewport.update(width, height);
        }
        this.windowWidth = width;
        this.windowHeight = height;
    }

    public final void render() {
        long now = System.currentTimeMillis();
        // The wall clock gives the time since the previous frame, which feeds the fixed-step loop.
        long timeDelta = now - lastTimeMillis;
        lastTimeMillis = now;

        // Clamp long gaps between frames to a single update step
        if (timeDelta > 80) {
            timeDelta = 16;
        }

        // Integer division gives 16, so 60 steps take 960 ms. Example: with 0 carried, a 40 ms
        // frame runs two steps and carries 8; a 100 ms frame is first cut to 16 and runs one step.
        final long UPDATE_INTERVAL = 1000 / 60;
        accumulator += timeDelta;
        while (accumulator >= UPDATE_INTERVAL) {
            // Updates run when not paused, or while loading even if paused; during loading the
            // GameManager step is left to WorkerThread, but gestures still update here.
            if (!GameApplication.paused || this.loading) {
                if (!this.loading) {
                    GameManager.update();
                }

                if (this.gestureTracker != null) {
                    this.gestureTracker.update();
                }
            } else if (!GameApplication.pauseHandled) {
                GameManager.pause();
                GameApplication.pauseHandled = true;
            }
            // The step is used up even while paused, so time does not pile up and burst out on
            // resume.
            accumulator -= UPDATE_INTERVAL;
        }
        // This branch sets no projection, so the batch keeps the last matrix set, the HUD one
        // after any normal frame. The pixel image is scaled to a full 800 by 480 black rectangle,
        // and the text is centered: x is 400 minus half its width, y is 240 minus half the line
        // height.
        if (GameApplication.paused && !this.loading) {
            this.spriteBatch.begin();
            GameImage.drawRect(this.spriteBatch, 0, 0,
                               800, 480,
                               0, 0, 0);
            GameImage.drawText(this.spriteBatch,
                               "Please wait...",
                               400 - GameImage.font.measureWidth("Please wait...") / 2,
                               240 - GameImage.font.lineHeight / 2,
                               255, 255);
        } else {
            this.spriteBatch.begin();
            // The world is drawn first with the world camera, then the HUD with its own camera, so
            // the HUD lands on top.
            this.spriteBatch.setProjectionMatrix(this.worldProjection);
            GameManager.paint(this.spriteBatch);

            this.spriteBatch.setProjectionMatrix(this.hudProjection);
            GameManager.paintGUI(this.spriteBatch);

            PolygonSpriteBatch batch = this.spriteBatch;

            if (this.showFps) {
                long frameMillis = System.currentTimeMillis();
                // Compound assignment truncates the sum to int each frame: a 16 ms frame gives
                // 62.5, adding 62 when the sum is even.
                fpsSum += 1000.0f / (frameMillis - lastFrameMillis);
                fpsFrames++;
                lastFrameMillis = frameMillis;

                // After more than 1000 ms the shown value becomes the integer average of the
                // collected rates, for example 3720 over 60 frames gives 62.
                if (frameMillis - lastFpsMillis > 1000) {
                    fps = fpsSum / fpsFrames;
                    fpsSum = 0;
                    fpsFrames = 0;
                    lastFpsMillis = frameMillis;
                }
                GameImage.drawText(batch, "fps: " + fps, 0, 0, 0, 0);
                // renderCalls counts the batch's render calls since begin(), so this is the count
                // so far in this frame.
                GameImage.drawText(batch, "rc: " + batch.renderCalls, 0, GameImage.font.lineHeight, 0, 0);
            }
        }

        this.spriteBatch.end();
    }

    /**
     * These are the app lifecycle callbacks; they set inBackground and forward to GameManager but
     * leave paused and pauseHandled unchanged.
     */
    public final void pause() {
        this.inBackground = true;
        if (this.gameManager != null) {
            GameManager.pause();
        }
    }

    public final void resume() {
        this.inBackground = false;
        if (this.gameManager != null) {
            GameManager.resume();
        }
    }

    public final boolean keyDown(int keyCode) {
        // Any key except 4, 24 and 25 clears GameManager.touchMode; a touch sets it back to
        // true.
        if (keyCode != Input.Keys.BACK && keyCode != Input.Keys.VOLUME_UP && keyCode != Input.Keys.VOLUME_DOWN) {
            GameManager.touchMode = false;
        }
        // Mapping: 21, 22, 19 and 20 go to 116, 117, 114 and 115; 29, 47, 32, 51, 38, 39 and 40 go
        // to 150-156; 7 goes to 113 and 8-16 go to 104-112; 66, 67 and 131 pass through unchanged.
        // keyUp must keep the same table.
        if (keyCode == Input.Keys.DPAD_LEFT) {
            this.gameManager.keyPressed(this.actionCode116);
        }
        if (keyCode == Input.Keys.DPAD_RIGHT) {
            this.gameManager.keyPressed(this.actionCode117);
        }
        if (keyCode == Input.Keys.DPAD_UP) {
            this.gameManager.keyPressed(this.actionCode114);
        }
        if (keyCode == Input.Keys.DPAD_DOWN) {
            this.gameManager.keyPressed(this.actionCode115);
        }
        if (keyCode == Input.Keys.A) {
            this.gameManager.keyPressed(this.actionCode150);
        }
        if (keyCode == Input.Keys.S) {
            this.gameManager.keyPressed(this.actionCode151);
        }
        if (keyCode == Input.Keys.D) {
            this.gameManager.keyPressed(this.actionCode152);
        }
        if (keyCode == Input.Keys.W) {
            this.gameManager.keyPressed(this.actionCode153);
        }
        if (keyCode == Input.Keys.J) {
            this.gameManager.keyPressed(this.actionCode154);
        }
        if (keyCode == Input.Keys.K) {
            this.gameManager.keyPressed(this.actionCode155);
        }
        if (keyCode == Input.Keys.L) {
            this.gameManager.keyPressed(this.actionCode156);
        }
        if (keyCode == Input.Keys.NUM_0) {
            this.gameManager.keyPressed(this.actionCode113);
        }
        if (keyCode == Input.Keys.NUM_1) {
            this.gameManager.keyPressed(this.actionCode104);
        }
        if (keyCode == Input.Keys.NUM_2) {
            this.gameManager.keyPressed(this.actionCode105);
        }
        if (keyCode == Input.Keys.NUM_3) {
            this.gameManager.keyPressed(this.actionCode106);
        }
        if (keyCode == Input.Keys.NUM_4) {
            this.gameManager.keyPressed(this.actionCode107);
        }
        if (keyCode == Input.Keys.NUM_5) {
            this.gameManager.keyPressed(this.actionCode108);
        }
        if (keyCode == Input.Keys.NUM_6) {
            this.gameManager.keyPressed(this.actionCode109);
        }
        if (keyCode == Input.Keys.NUM_7) {
            this.gameManager.keyPressed(this.actionCode110);
        }
        if (keyCode == Input.Keys.NUM_8) {
            this.gameManager.keyPressed(this.actionCode111);
        }
        if (keyCode == Input.Keys.NUM_9) {
            this.gameManager.keyPressed(this.actionCode112);
        }
        if (keyCode == Input.Keys.ENTER) {
            this.gameManager.keyPressed(Input.Keys.ENTER);
        }
        if (keyCode == Input.Keys.DEL) {
            this.gameManager.keyPressed(Input.Keys.DEL);
        }
        if (keyCode == Input.Keys.F1) {
            this.gameManager.keyPressed(Input.Keys.F1);
        }
        // Returns true for every key, mapped or not, so libGDX treats each key press as handled
        // here.
        return true;
    }

    public final boolean keyUp(int keyCode) {
        // Mirrors the press table in keyDown, but releases leave GameManager.touchMode alone.
        if (keyCode == Input.Keys.DPAD_LEFT) {
            this.gameManager.keyReleased(this.actionCode116);
        }
        if (keyCode == Input.Keys.DPAD_RIGHT) {
            this.gameManager.keyReleased(this.actionCode117);
        }
        if (keyCode == Input.Keys.DPAD_UP) {
            this.gameManager.keyReleased(this.actionCode114);
        }
        if (keyCode == Input.Keys.DPAD_DOWN) {
            this.gameManager.keyReleased(this.actionCode115);
        }
        if (keyCode == Input.Keys.A) {
            this.gameManager.keyReleased(this.actionCode150);
        }
        if (keyCode == Input.Keys.S) {
            this.gameManager.keyReleased(this.actionCode151);
        }
        if (keyCode == Input.Keys.D) {
            this.gameManager.keyReleased(this.actionCode152);
        }
        if (keyCode == Input.Keys.W) {
            this.gameManager.keyReleased(this.actionCode153);
        }
        if (keyCode == Input.Keys.J) {
            this.gameManager.keyReleased(this.actionCode154);
        }
        if (keyCode == Input.Keys.K) {
            this.gameManager.keyReleased(this.actionCode155);
        }
        if (keyCode == Input.Keys.L) {
            this.gameManager.keyReleased(this.actionCode156);
        }
        if (keyCode == Input.Keys.NUM_0) {
            this.gameManager.keyReleased(this.actionCode113);
        }
        if (keyCode == Input.Keys.NUM_1) {
            this.gameManager.keyReleased(this.actionCode104);
        }
        if (keyCode == Input.Keys.NUM_2) {
            this.gameManager.keyReleased(this.actionCode105);
        }
        if (keyCode == Input.Keys.NUM_3) {
            this.gameManager.keyReleased(this.actionCode106);
        }
        if (keyCode == Input.Keys.NUM_4) {
            this.gameManager.keyReleased(this.actionCode107);
        }
        if (keyCode == Input.Keys.NUM_5) {
            this.gameManager.keyReleased(this.actionCode108);
        }
        if (keyCode == Input.Keys.NUM_6) {
            this.gameManager.keyReleased(this.actionCode109);
        }
        if (keyCode == Input.Keys.NUM_7) {
            this.gameManager.keyReleased(this.actionCode110);
        }
        if (keyCode == Input.Keys.NUM_8) {
            this.gameManager.keyReleased(this.actionCode111);
        }
        if (keyCode == Input.Keys.NUM_9) {
            this.gameManager.keyReleased(this.actionCode112);
        }
        if (keyCode == Input.Keys.ENTER) {
            this.gameManager.keyReleased(Input.Keys.ENTER);
        }
        if (keyCode == Input.Keys.DEL) {
            this.gameManager.keyReleased(Input.Keys.DEL);
        }
        if (keyCode == Input.Keys.F1) {
            this.gameManager.keyReleased(Input.Keys.F1);
        }
        // Like keyDown, each key release is reported as handled.
        return true;
    }

    /**
     * Returning false leaves typed characters, plain mouse moves and scrolling unhandled by this
     * class.
     */
    public final boolean keyTyped(char character) {
        return false;
    }

    public final boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Scales to the 800 by 480 space: in a 1600 by 960 window a touch at (400, 480) becomes
        // (200, 240).
        int x = (int) ((float) (screenX * 800) / (float) this.windowWidth);
        int y = (int) ((float) (screenY * 480) / (float) this.windowHeight);

        // Only the position is passed here; the pointer id goes only to the tracker below.
        GameManager.pointerPressed(x, y);
        GameManager.touchMode = true;

        if (this.gestureTracker != null) {
            {
                GestureTracker tracker = this.gestureTracker;
                int i = tracker.findSlot(pointer);
                // A fifth pointer finds no slot: it still touches, but the tracker skips it.
                if (i == -1) {
                    return true;
                }
                // The slot's swipe flag is cleared before the first sample of the new touch is
                // added.
                tracker.swipeActive[i] = false;

            }
            this.gestureTracker.addSample(pointer, x, y);
        }
        return true;
    }

    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        int x = (int) ((float) (screenX * 800) / (float) this.windowWidth);
        int y = (int) ((float) (screenY * 480) / (float) this.windowHeight);

        GameManager.pointerReleased(pointer, x, y);
        if (this.gestureTracker != null) {
            // The release point is added and the tracker updated before the slot is reset, so the
            // final position is part of the gesture.
            this.gestureTracker.addSample(pointer, x, y);
            GestureTracker tracker = this.gestureTracker;
            tracker.update();
            int i = tracker.findSlot(pointer);
            if (i == -1) {
                return true;
            }
            {
                // These four writes return slot i's sample indices, time and pointer id to the
                // values set here.
                tracker.firstIndex[i] = 0;
                tracker.lastIndex[i] = -1;
                tracker.lastSampleTime[i] = 0;
                tracker.pointerIds[i] = -1;
            }
        }
        return true;
    }

    public final boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        int x = (int) ((float) (screenX * 800) / (float) this.windowWidth);
        int y = (int) ((float) (screenY * 480) / (float) this.windowHeight);
        // Drags are scaled the same way as touches but leave touchMode as it is, and pass no
        // pointer id to GameManager.
        GameManager.pointerDragged(x, y);
        if (this.gestureTracker != null) {
            this.gestureTracker.addSample(pointer, x, y);
        }
        return true;
    }

    /**
     * Both getters return the bridge's values unchanged.
     */
    public final String getGameName() {
        return this.bridge.getGameName();
    }

    public final String getGameVersion() {
        return this.bridge.getGameVersion();
    }

    /**
     * Runs on its own thread; owner gives run() the volatile loading flag, so a write of false
     * from the main thread is seen here and ends the loop.
     */
    static final class WorkerThread extends Thread {
        final GameApplication owner;

        WorkerThread(GameApplication app) {
            super();
            owner = app;
        }

        @Override
        public final void run() {
            // Calls GameManager.update back to back with no pause until owner.loading turns false;
            // meanwhile render() skips that update.
            while (owner.loading) {
                GameManager.update();
            }
        }
    }
}
