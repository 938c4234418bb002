/*
 * Checks the high-score screen against a score server. With no server running, the first fetch
 * fails. Once a server starts and two other players' scores have been sent, Retry fetches again
 * and the screen shows the ranking. The seeded name and top score are the local player's entry.
 * The test reads the screen's public fields through screen(), which stays null until a
 * HighScoresScreen is the current canvas.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltavik.host.GameHost;
import com.taltavik.host.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;

/** The Score button shows the server's ranking of the scores it received, or offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
    @Test
    public void scoresComeFromTheServerAndRetryFetchesAgain() throws Exception {
        // Seeded before GameHost.start so the game loads Anna with a top score of 120.
        SurvivalTest.prefs().edit().putString("StoredCoins", "0").putString("userName", "Anna")
                .putString("topScore", "120").commit();
        GameHost host = GameHost.start(new Intent());
        try {
            assertTrue(host.waitFor(() -> com.taltavik.engine.GameManager.currentCanvas instanceof MainMenuScreen, 15000));
            host.tap(160, 266); // Score, with no server running
            assertTrue(host.waitFor(() -> screen() != null && screen().loadFailed, 15000));

            ServerStandIn.start();
            for (String other : new String[] {"UUID=b&fname=Bob&score=300", "UUID=c&fname=Cy&score=50"}) {
                // Each request sends one other player's UUID, name and score; closing the stream
                // right away is enough to send it.
                new URL("http://scores.example/scores/UnicornRun.php?" + other).openStream().close();
            }
            host.tap(770, 450); // Retry
            assertTrue(host.waitFor(() -> screen().scoresLoaded, 15000));
            // The expected ranking goes from high to low: Bob 300, Anna 120, Cy 50. The fourth
            // slot is empty and shows "-" with "0", which puts Anna second.
            assertArrayEquals(new String[] {"Bob", "Anna", "Cy", "-"}, Arrays.copyOf(screen().playerNames, 4));
            assertArrayEquals(new String[] {"300", "120", "50", "0"}, Arrays.copyOf(screen().playerScores, 4));
            assertEquals("2", screen().playerRank);
        } finally {
            // Both are stopped in finally, so a failed assertion does not leave the server or the
            // game thread running into the next test.
            ServerStandIn.stop();
            host.stop();
        }
        assertNull(host.glError);
    }

    private static HighScoresScreen screen() {
        Object canvas = com.taltavik.engine.GameManager.currentCanvas;
        return canvas instanceof HighScoresScreen ? (HighScoresScreen) canvas : null;
    }
}
