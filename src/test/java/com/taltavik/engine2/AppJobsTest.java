/*
 * Robolectric tests that launch the whole game through GameHost, wait for the main menu and drive
 * it with taps and activity lifecycle calls. Each test first clears the menu-music and
 * current-canvas statics. Afterwards the host is stopped and must have recorded no GL error. Music
 * state comes from the gameplay GameManager's menuMusic player. The UUID test reads the game's
 * preference file, and the report test reads what ServerStandIn collected.
 */
package com.taltavik.engine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltavik.engine.GameManager;
import com.taltavik.gameplay.HelpView;
import com.taltavik.gameplay.MainMenuScreen;
import com.taltavik.host.GameHost;
import com.taltavik.host.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App-level jobs: background and return, sound toggle, player UUID, error reports. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private GameHost host;

    @Before
    public void freshProcess() {
        // Each test starts the app as a new process would; statics of the last test's activity go.
        com.taltavik.gameplay.GameManager.menuMusic = null;
        GameManager.currentCanvas = null;
    }

    @After
    public void stop() {
        // A test that never launched has no host to stop.
        if (host == null) return;
        host.stop();
        assertNull(host.glError);
    }

    private void launchToMenu() {
        host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof MainMenuScreen, 20000));
    }

    private static boolean musicPlaying() {
        MusicPlayer player = com.taltavik.gameplay.GameManager.menuMusic;
        return player != null && player.music != null && player.music.isPlaying();
    }

    @Test
    public void backgroundPausesAndReturnResumesTheMusic() {
        launchToMenu();
        // The cycle runs twice: first on the menu, then on the help view opened by the tap at
        // (160, 340).
        for (boolean help : new boolean[] {false, true}) {
            if (help) {
                host.tap(160, 340);
                assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof HelpView, 8000));
            }
            assertTrue(host.waitFor(AppJobsTest::musicPlaying, 3000));
            // pause then stop sends the activity to the background; restart then resume brings it
            // back.
            host.controller.pause().stop();
            assertTrue(host.waitFor(() -> !musicPlaying(), 3000));
            // The extra 300 ms shows that the music stays stopped rather than starting again.
            host.waitMs(300);
            assertFalse(musicPlaying());
            host.controller.restart().resume();
            assertTrue(host.waitFor(AppJobsTest::musicPlaying, 5000));
        }
    }

    @Test
    public void soundIconTogglesTheMenuMusic() {
        launchToMenu();
        assertTrue(host.waitFor(AppJobsTest::musicPlaying, 3000));
        // (760, 168) is the sound icon; the second tap turns the music back on.
        host.tap(760, 168);
        assertTrue(host.waitFor(() -> !MainMenuScreen.soundOn && !musicPlaying(), 3000));
        host.tap(760, 168);
        assertTrue(host.waitFor(() -> MainMenuScreen.soundOn && musicPlaying(), 3000));
    }

    @Test
    public void firstInputsMakeTheSavedUuid() {
        launchToMenu();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Unicorn_Runner", Context.MODE_PRIVATE);
        assertFalse(GameManager.uuidReady);
        // Two taps and 300 ms leave no UUID; the third tap makes one, all digits and equal to
        // GameManager.uuid.
        host.tap(500, 50);
        host.tap(500, 60);
        host.waitMs(300);
        assertNull(prefs.getString("UUID", null));
        host.tap(500, 70);
        assertTrue(host.waitFor(() -> prefs.getString("UUID", null) != null, 3000));
        assertTrue(prefs.getString("UUID", null).matches("\\d+"));
        assertEquals(GameManager.uuid, prefs.getString("UUID", null));
    }

    /** The report the server stand-in received with this test's error, or null. */
    private static String report() {
        // Read under the list's own monitor, so the list does not change mid-stream for writers
        // that lock it too.
        synchronized (ServerStandIn.errorReports) {
            return ServerStandIn.errorReports.stream().filter(r -> r.contains("=AppJobsTest&")).findFirst().orElse(null);
        }
    }

    @Test
    public void caughtErrorsArePostedToTheStudio() throws Exception {
        ServerStandIn.start();
        launchToMenu();
        PlatformService.reportError("AppJobsTest", new IllegalStateException("test fault"));
        assertTrue(host.waitFor(() -> report() != null, 30000));
        assertTrue(report(), report().startsWith("name=Unicorn Runner&platform=android&version="));
        // title(\d+) captures an index and \1 requires the exception field with the same index;
        // the message is form-encoded, with ': ' as %3A and spaces as +.
        assertTrue(report(), report().matches(".*&title(\\d+)=AppJobsTest&exception\\1=java.lang.IllegalStateException%3A\\+test\\+fault&.*reportCount=\\d+"));
        // The error queue must empty once the report has gone out.
        assertTrue(host.waitFor(() -> PlatformService.errors.items.isEmpty(), 5000));
        ServerStandIn.stop();
    }
}
