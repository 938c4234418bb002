/*
 * Host stand-in: runs the game's AndroidLauncher under Robolectric the way a device runs it,
 * without a GPU or a touchscreen. The GL thread's part (onSurfaceCreated, onSurfaceChanged to
 * 800x480, then onDrawFrame in a loop) runs on the real AndroidGraphics with a GL20 stand-in that
 * answers compile/link status with 1, hands out ids and does nothing else. The test's main thread
 * runs the main looper and delivers input as Android does: MotionEvents and KeyEvents to the
 * libGDX view, the back key to the activity, and answers to the dialogs the game shows.
 */
package com.taltavik.host;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.GameObject;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public final class GameHost {
    public static final int WIDTH = 800, HEIGHT = 480;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    private final AndroidGraphics graphics;
    private final Thread glThread;
    private volatile boolean running = true;
    private volatile boolean paused;
    public volatile Throwable glError;
    private String lastScreen = "";

    public static GameHost start(Intent intent) {
        return new GameHost(intent);
    }

    private GameHost(Intent intent) {
        ShadowLog.stream = System.out;
        GameManager.currentCanvas = null; // as in a new process: the last run's screen is not this run's
        // MediaPlayer plays the game's music files as Robolectric media of one day: a looping music never
        // runs out in a session, so the shadow queues no playback events for each loop
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        final GL10 gl10 = standIn(GL10.class);
        final GL20 gl20 = standIn(GL20.class);
        glThread = new Thread(() -> {
            try {
                graphics.setGL20(gl20);
                Gdx.gl = Gdx.gl20 = gl20;
                graphics.onSurfaceCreated(gl10, null);
                graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
                while (running) {
                    if (!paused) graphics.onDrawFrame(gl10);
                    Thread.sleep(16);
                }
            } catch (InterruptedException ignored) {
            } catch (Throwable t) {
                glError = t;
                t.printStackTrace(System.out);
            }
        }, "GLThread");
        glThread.setDaemon(true);
        glThread.start();
    }

    /** GL stand-in: compile and link status 1, new ids from the gen/create calls, 0 elsewhere. */
    @SuppressWarnings("unchecked")
    private static <T> T standIn(Class<T> type) {
        AtomicInteger ids = new AtomicInteger();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> result = method.getReturnType();
            // Only these two queries with these two names write to the buffer in this stub,
            // whereas a real GL20 fills it for every glGetShaderiv and glGetProgramiv query; any
            // other query leaves it as the caller set it.
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                    && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            // Every glGetString name gets the same text, and string queries such as info logs get
            // an empty string, whereas a real driver answers vendor, renderer, version and
            // extensions separately.
            if (result == String.class) return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
            // Ids come from one counter per proxy, shared by every gen and create call and never
            // reused after a delete. Every other int query, glGetError included, gives 0, which is
            // GL_NO_ERROR.
            if (result == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? ids.incrementAndGet() : 0;
            // glIsEnabled and the other boolean queries answer false, even for state that was
            // enabled.
            if (result == boolean.class) return false;
            if (result == float.class) return 0f;
            // Void calls do nothing here, so draws, uploads and queries that fill arrays or
            // buffers, such as glGetIntegerv, leave them untouched, unlike a real GL20.
            return null;
        });
    }

    /** Runs the main looper for ms milliseconds of real time, printing each screen the game shows. */
    public void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds or the time is up; answers whether it held. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
        }
        if (condition.getAsBoolean()) return true;
        System.out.println("[wait] timed out after " + timeoutMs + " ms on " + screen() + " at " + new Throwable().getStackTrace()[1]);
        return false;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String screen = screen();
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.println("[screen] " + screen);
        }
    }

    /** The canvas class, the view code and the modal child on top, as "MainMenuScreen view=1000". */
    public static String screen() {
        GameObject canvas = GameManager.currentCanvas;
        if (canvas == null) return "none";
        String text = canvas.getClass().getSimpleName() + " view=" + viewCode() + detail(canvas);
        int children = canvas.getChildren().items.size();
        return children > 0 ? text + " child=" + canvas.getChildren().get(children - 1).getClass().getSimpleName() : text;
    }

    /** What some screens show: the menu music, the page of the level grid, a level's state and HUD or sound switch. */
    private static String detail(GameObject canvas) {
        try {
            if (canvas instanceof com.taltavik.gameplay.LevelSelectView) return " page=" + field(canvas, "currentPage");
            if (canvas instanceof com.taltavik.gameplay.MainMenuScreen) {
                Object music = com.taltavik.gameplay.GameManager.menuMusic;
                return " music=" + (music != null && ((com.badlogic.gdx.audio.Music) field(music, "music")).isPlaying() ? "on" : "off");
            }
            if (!(canvas instanceof com.taltavik.gameplay.LevelScreen)) return "";
            int state = com.taltavik.gameplay.LevelScreen.state;
            String text = " state=" + state;
            if (state == 200) return text + " sound=" + (com.taltavik.gameplay.MainMenuScreen.soundOn ? "on" : "off");
            if (state != 100) return text;
            com.esotericsoftware.spine.AnimationState.TrackEntry hero =
                    com.taltavik.gameplay.LevelScreen.instance.hero.animation.skeleton.animationState.getCurrent(0);
            text += " hero=" + (hero == null ? "-" : hero.getAnimation().getName()) + " lives=" + field(canvas, "lives") + " gems=" + com.taltavik.gameplay.GemPickup.gemCount + "/"
                    + com.taltavik.gameplay.LevelScreen.totalGems + " obstacles=" + com.taltavik.gameplay.Hazard.brokenObstacles + "/"
                    + com.taltavik.gameplay.LevelScreen.totalObstacles;
            com.taltavik.engine.MessageQueue queue = com.taltavik.engine.GameWorld.messageQueue;
            return queue != null && queue.messages.items.size() > 0
                    ? text + " message=" + ((com.taltavik.engine.Message) queue.messages.get(0)).text : text;
        } catch (RuntimeException | ReflectiveOperationException e) {
            return "";
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static int viewCode() {
        try {
            Field field = com.taltavik.gameplay.GameManager.class.getDeclaredField("currentView");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitMs(80);
        touch(MotionEvent.ACTION_UP, x, y);
        waitMs(80);
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger pressed at (x1, y1), moved to (x2, y2) in four steps and lifted there. */
    public void swipe(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            waitMs(20);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitMs(80);
    }

    public void key(int code) {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        waitMs(50);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitMs(50);
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitMs(100);
    }

    /** Types the text into the shown text prompt (libGDX's getTextInput) and presses its OK. */
    public void text(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class, null);
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitMs(100);
    }

    /** Presses the button with this text on the dialog that shows. */
    public void press(String label) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), Button.class, label).performClick();
        waitMs(300);
    }

    private static <V extends View> V find(View view, Class<V> type, String label) {
        if (type.isInstance(view) && (label == null || ((Button) view).getText().toString().equalsIgnoreCase(label))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Sends the app to the background and brings it back, as the home key and a relaunch do. */
    public void background(long ms) {
        controller.pause().stop();
        waitMs(ms);
        controller.restart().resume();
    }

    /** Runs script lines: wait MS, tap X Y, swipe X1 Y1 X2 Y2, key CODE, back, text NAME, press LABEL, background MS. */
    public void run(List<String> script) {
        for (String line : script) {
            String[] word = line.trim().split("\\s+", 2);
            if (word[0].isEmpty() || word[0].startsWith("#")) continue;
            System.out.println("[input] " + line.trim());
            switch (word[0]) {
                case "wait": waitMs(Long.parseLong(word[1])); break;
                case "tap": {
                    String[] xy = word[1].split("\\s+");
                    tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                }
                case "swipe": {
                    String[] xy = word[1].split("\\s+");
                    swipe(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), Integer.parseInt(xy[2]), Integer.parseInt(xy[3]));
                    break;
                }
                case "key": key(Integer.parseInt(word[1])); break;
                case "back": back(); break;
                case "text": text(word.length > 1 ? word[1] : ""); break;
                case "press": press(word[1]); break;
                case "background": background(Long.parseLong(word[1])); break;
                default: throw new IllegalArgumentException("unknown script line: " + line);
            }
            if (activity.isFinishing()) {
                System.out.println("[host] the activity finished");
                break;
            }
        }
    }

    /** Stops the GL thread and destroys the activity as Android does when the app ends. */
    public void stop() {
        if (!activity.isDestroyed()) {
            controller.pause().stop();
            running = false;
            controller.destroy();
        }
        running = false;
        try {
            glThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
