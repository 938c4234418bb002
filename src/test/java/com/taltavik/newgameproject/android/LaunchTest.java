/*
 * Boots the game under Robolectric through GameHost and checks its first screens: the splash
 * canvas must appear within 5 s, then the main menu within 8 s more, and GameHost.viewCode must
 * read 1000 at that point.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltavik.engine.GameManager;
import com.taltavik.gameplay.MainMenuScreen;
import com.taltavik.gameplay.SplashScreen;
import com.taltavik.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashGivesWayToTheMainMenu() {
        GameHost host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof SplashScreen, 5000));
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof MainMenuScreen, 8000));
        assertEquals(1000, GameHost.viewCode());
        host.stop();
        // glError is read only after stop, which joins the GL thread for up to 2 s, so an
        // exception thrown from any drawn frame fails the test here.
        assertNull(host.glError);
    }
}
