/*
 * Launches the game and checks, through SdkLog's console copy, that the game's analytics calls
 * pass through the SDK's AnalyticsManager. It covers the session start on launch, an event sent
 * through the game's bridge, and the session end after quitting from the main menu.
 */
package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltavik.engine.GameManager;
import com.taltavik.engine2.GameApplication;
import com.taltavik.gameplay.MainMenuScreen;
import com.taltavik.host.GameHost;
import com.taltavik.riextensions.SdkLog;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /** The game's session start and stop and its tracked events reach AnalyticsManager and are logged. */
    @Test
    public void gameSessionAndEventsAreLogged() {
        SdkLog.tap();
        GameHost host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> SdkLog.has("Analytics Manager startSession"), 20000));

        KeyValueDictionary data = new KeyValueDictionary();
        // The key contains spaces, with one at the end. The value line keeps the key as given,
        // hence the two spaces before "-->", and the key line expects each space turned into an
        // underscore.
        data.putValue("Launch Count ", "3");
        GameApplication.instance.bridge.trackEvent("ViewScores", data);
        assertTrue(SdkLog.has("Analytics Manager logEvent:ViewScores"));
        assertTrue(SdkLog.has("Launch Count  --> 3"));
        assertTrue(SdkLog.has("key ===>Launch_Count_"));

        // quitting from the main menu closes the game's session
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof MainMenuScreen, 20000));
        // back on the main menu brings up a dialog; answering yes must both end the session and
        // finish the activity.
        host.back();
        host.press("yes");
        assertTrue(host.waitFor(() -> SdkLog.has("Analytics Manager endSession"), 10000));
        assertTrue(host.activity.isFinishing());
        host.stop();
    }
}
