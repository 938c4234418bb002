/*
 * Launches the game through GameHost for each test and drives the menus with taps, keys and
 * touches. Screens are identified by the class of the current canvas and by the view code. The
 * same button positions mean different things in each button set, so the tests read the shown set
 * from the menu's fields before tapping again. open() waits for both the canvas class and the view
 * code it expects. @Before clears statics left by the previous test's activity, and @After stops
 * the host and fails the test if the GL thread recorded an error.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.taltavik.engine.GameObject;
import com.taltavik.host.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Menu, help, credits and continue-screen jobs, driven from AndroidLauncher with touches and keys. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    // Main set centres: Play (160,192), Score (160,266), Help (160,340), More (160,414), sound (760,168).
    private GameHost host;

    @Before
    public void freshProcess() {
        // Each test starts the app as a new process would; statics of the last test's activity go.
        GameManager.menuMusic = null;
        // The unqualified GameManager above is this package's class; currentCanvas belongs to
        // com.taltavik.engine.GameManager, hence the full name.
        com.taltavik.engine.GameManager.currentCanvas = null;
    }

    @After
    public void stop() {
        // host stays null when a test fails before GameHost.start returns, and then there is
        // nothing to stop.
        if (host == null) return;
        host.stop();
        assertNull(host.glError);
    }

    private static GameObject canvas() {
        return com.taltavik.engine.GameManager.currentCanvas;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Unicorn_Runner", Context.MODE_PRIVATE);
    }

    private void launchToMenu() {
        host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 20000));
    }

    private void open(int x, int y, Class<?> screen, int view) {
        host.tap(x, y);
        // Both conditions are needed because the view code can change before the view itself is
        // built.
        assertTrue(host.waitFor(() -> screen.isInstance(canvas()) && GameHost.viewCode() == view, 8000));
    }

    /** The button set the menu draws: "mode" (Arcade/Survival/Back), "main" or "credits" (About/Back). */
    private static String set() {
        try {
            // moreMenuShown is private, so it is read by reflection on every poll.
            Field more = MainMenuScreen.class.getDeclaredField("moreMenuShown");
            more.setAccessible(true);
            MainMenuScreen menu = (MainMenuScreen) canvas();
            return more.getBoolean(menu) ? "mode" : menu.mainMenuShown ? "main" : "credits";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "none";
        }
    }

    @Test
    public void launchShowsSplashThenMenuAndSeedsSavedKeys() {
        host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> canvas() instanceof SplashScreen, 15000));
        long start = ((SplashScreen) canvas()).startTime;
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 15000));
        // The splash stays up at least 4000 ms, counted from its own startTime in wall-clock
        // milliseconds.
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(1000, GameHost.viewCode());
        SharedPreferences prefs = prefs();
        // A first launch writes the defaults: no coins, the name "Player", a top score of 0 and
        // level chunks of zeros.
        assertEquals("0", prefs.getString("StoredCoins", null));
        assertEquals("Player", prefs.getString("userName", null));
        assertEquals("0", prefs.getString("topScore", null));
        assertEquals(" 000000000", prefs.getString("s0", null));
        assertEquals("0000000000", prefs.getString("s1", null));
        assertEquals("0000000000", prefs.getString("s2", null));
        assertEquals("0", prefs.getString("s3", null));
        assertEquals(0, ((MainMenuScreen) canvas()).coinCount);
    }

    @Test
    public void laterLaunchLoadsSavedKeysAndShowsTheCoins() {
        // Values saved by an earlier run; the '3' at index 1 of s0 gives level 1 three stars.
        prefs().edit().putString("StoredCoins", "42").putString("userName", "Anna").putString("topScore", "350")
                .putString("s0", " 300000000").putString("s1", "0000000000").putString("s2", "0000000000").putString("s3", "0").commit();
        launchToMenu();
        assertEquals(42, ((MainMenuScreen) canvas()).coinCount);
        assertEquals(42, GameManager.storedCoins);
        assertEquals("Anna", GameManager.userName);
        assertEquals(350, GameManager.topScore);
        assertEquals(3, LevelData.getStars((byte) 1));
        // Loading the coins does not change the saved count.
        assertEquals("42", prefs().getString("StoredCoins", null));
    }

    @Test
    public void menuButtonSetsOpenTheirScreens() {
        launchToMenu();
        // From the main set, More shows the credits set, which has About at 192 and Back at 266.
        host.tap(160, 414);
        assertTrue(host.waitFor(() -> set().equals("credits"), 3000));
        host.tap(160, 266);
        assertTrue(host.waitFor(() -> set().equals("main"), 3000));
        // Play shows the mode set, where 340 is Back (Arcade is at 192, Survival at 266).
        host.tap(160, 192);
        assertTrue(host.waitFor(() -> set().equals("mode"), 3000));
        host.tap(160, 340);
        assertTrue(host.waitFor(() -> set().equals("main"), 3000));
        open(160, 266, HighScoresScreen.class, 5000);
        host.back();
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 8000));
        open(160, 340, HelpView.class, 3000);
        host.back();
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 8000));
        host.tap(160, 414);
        assertTrue(host.waitFor(() -> set().equals("credits"), 3000));
        // About on the credits set opens the credits screen.
        open(160, 192, CreditsScreen.class, 4000);
    }

    @Test
    public void backKeyOnEachScreen() {
        host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> canvas() instanceof SplashScreen, 15000));
        long start = ((SplashScreen) canvas()).startTime;
        host.back();
        // Back does not cut the splash short: the splash is still current unless its 4000 ms have
        // already passed.
        assertTrue(canvas() instanceof SplashScreen || System.currentTimeMillis() - start > 4000);
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 15000));
        host.tap(160, 192);
        assertTrue(host.waitFor(() -> set().equals("mode"), 3000));
        host.back();
        assertTrue(host.waitFor(() -> set().equals("main"), 3000));
        host.tap(160, 414);
        assertTrue(host.waitFor(() -> set().equals("credits"), 3000));
        host.back();
        assertTrue(host.waitFor(() -> set().equals("main"), 3000));
        host.waitMs(300);
        // Back from the mode and credits sets only returns to the main set; no quit dialog
        // follows.
        assertNull(ShadowDialog.getLatestDialog());
        open(160, 340, HelpView.class, 3000);
        host.back();
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 8000));
        open(160, 266, HighScoresScreen.class, 5000);
        host.back();
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 8000));
        host.tap(160, 414);
        open(160, 192, CreditsScreen.class, 4000);
        // The credits screen also closes on the delete key.
        host.key(KeyEvent.KEYCODE_DEL);
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen, 8000));
    }

    @Test
    public void backOnTheMainSetAsksToQuit() {
        launchToMenu();
        host.back();
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title is read from its Robolectric shadow.
        assertEquals("Exit", shadowOf(dialog).getTitle());
        host.press("no");
        // "no" closes the dialog and keeps both the activity and the menu.
        host.waitMs(500);
        assertFalse(dialog.isShowing());
        assertFalse(host.activity.isFinishing());
        assertTrue(canvas() instanceof MainMenuScreen);
        host.back();
        // "yes" finishes the activity; stop() in @After still runs on it afterwards.
        host.press("yes");
        assertTrue(host.waitFor(() -> host.activity.isFinishing(), 5000));
    }

    @Test
    public void arrowKeysMoveTheFocusAndEnterTapsIt() {
        launchToMenu();
        com.taltavik.engine.Point pointer = com.taltavik.engine.GameManager.instance.pointer;
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right moves the focus to the sound button, and a key press leaves touch mode, so pointer
        // now marks the focused button.
        assertTrue(host.waitFor(() -> pointer.x == 760 && pointer.y == 168, 3000));
        assertFalse(com.taltavik.engine.GameManager.touchMode);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(host.waitFor(() -> pointer.x == 160 && pointer.y == 192, 3000));
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.waitFor(() -> pointer.x == 160 && pointer.y == 266, 3000));
        // Enter taps the focused button, Score.
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitFor(() -> canvas() instanceof HighScoresScreen && GameHost.viewCode() == 5000, 8000));
    }

    @Test
    public void helpScreenBackButtonReturnsToTheMenu() {
        launchToMenu();
        open(160, 340, HelpView.class, 3000);
        // Help's own back button at (30, 450) returns to the menu, view code 1000.
        open(30, 450, MainMenuScreen.class, 1000);
    }

    @Test
    public void creditsScrollFollowTheFingerAndReturn() {
        launchToMenu();
        host.tap(160, 414);
        open(160, 192, CreditsScreen.class, 4000);
        CreditsScreen credits = (CreditsScreen) canvas();
        int first = credits.scrollY;
        // The credits scroll by themselves, so scrollY falls over time.
        assertTrue(host.waitFor(() -> credits.scrollY < first - 20, 5000));
        host.touch(MotionEvent.ACTION_DOWN, 400, 300);
        // A finger held down pauses the automatic scroll.
        assertTrue(host.waitFor(() -> credits.scrollPaused, 3000));
        int held = credits.scrollY;
        host.touch(MotionEvent.ACTION_MOVE, 400, 200);
        // Moving the finger up by 100 px lowers scrollY by 50.
        assertTrue(host.waitFor(() -> credits.scrollY == held - 50, 3000));
        host.touch(MotionEvent.ACTION_UP, 400, 200);
        // After release the automatic scroll resumes from where the finger left it.
        assertTrue(host.waitFor(() -> credits.scrollY < held - 70, 5000));
        open(30, 450, MainMenuScreen.class, 1000);
    }

    @Test
    public void continueScreenReturnsToTheMenuOnRelease() {
        launchToMenu();
        // postRunnable runs changeView on the libGDX render thread instead of the test thread.
        Gdx.app.postRunnable(() -> GameManager.changeView(215));
        assertTrue(host.waitFor(() -> canvas() instanceof HtmlSupportView && GameHost.viewCode() == 215, 5000));
        // Neither back nor a finger going down leaves the continue screen; only the release does.
        host.back();
        host.touch(MotionEvent.ACTION_DOWN, 400, 240);
        host.waitMs(500);
        assertTrue(canvas() instanceof HtmlSupportView);
        host.touch(MotionEvent.ACTION_UP, 400, 240);
        assertTrue(host.waitFor(() -> canvas() instanceof MainMenuScreen && GameHost.viewCode() == 1000, 8000));
    }

    @Test
    public void helpOverlayBeforeLevelOneGivesWayOnTouch() {
        launchToMenu();
        host.tap(160, 192);
        // On the mode set, Arcade at 192 opens the level grid (view 6000).
        open(160, 192, LevelSelectView.class, 6000);
        // Enter on a fresh grid starts level 1, which first shows the help picture (state 1200).
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitFor(() -> canvas() instanceof LevelScreen && LevelScreen.state == 1200, 30000));
        assertEquals(1, LevelData.currentLevel);
        host.tap(400, 240);
        // Any tap dismisses the picture and play begins (state 100).
        assertTrue(host.waitFor(() -> LevelScreen.state == 100, 3000));
    }
}
