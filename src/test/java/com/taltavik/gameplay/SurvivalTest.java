/*
 * Plays survival runs through GameHost from the main menu, with the test acting as the player.
 * playOn polls every 20 ms and taps a jump once for each obstacle that hazardAhead finds 40 to 200
 * px ahead, remembering the last one in jumpedOver. Tests that want a death stop jumping and wait
 * for state 1100 (the revive offer) or 500 (game over). prefs() names the game's preferences file
 * and is also used by HighScoresTest to seed values; @After stops the host and checks for a GL
 * error.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltavik.host.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Survival from the menu, the paid revive ("SAVE ME"), and game over with top score and
 * name. Each section of the survival map has 12 coins before its obstacle.
 */
@RunWith(RobolectricTestRunner.class)
public class SurvivalTest {
    private GameHost host;

    @After
    public void stop() {
        // host is set in startSurvival, which every test calls first.
        host.stop();
        assertNull(host.glError);
    }

    @Test
    public void survivalRunsEndlesslyThroughSpawnSectionsAndSpeedsUp() {
        startSurvival();
        assertEquals(2500, LevelScreen.instance.tileMap.mapWidth);
        assertEquals(3, LevelScreen.instance.survivalSpawns.length);
        // Jump over each obstacle as a player would, until the code raises the speed (after 601 updates)
        int highestScroll = 0;
        boolean jumpedBack = false;
        long end = System.currentTimeMillis() + 60000;
        // The loop ends at speed 11 or after 60 s; the assertion after it tells which one
        // happened.
        while (GameWorld.speed < 11 && System.currentTimeMillis() < end) {
            playOn();
            int scrollX = LevelScreen.instance.tileMap.scrollX;
            // A drop of more than 400 below the furthest scroll seen means the map was moved back
            // to a spawn section rather than scrolled.
            if (scrollX < highestScroll - 400) jumpedBack = true;
            highestScroll = Math.max(highestScroll, scrollX);
        }
        assertEquals(11, GameWorld.speed);
        assertTrue("the map jumped back to a spawn section", jumpedBack);
        assertTrue(LevelScreen.score > 60); // a hundredth of the step per update, plus 10 a gem
    }

    @Test
    public void aSpawnJumpLeavesTheOldSectionsMarkersUnspawned() {
        startSurvival();
        // the spawn tiles of columns 2 and 40 have a section of markers to their right on screen
        int scrollX = 0;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            playOn();
            int before = scrollX;
            scrollX = LevelScreen.instance.tileMap.scrollX;
            // The first jump of more than 400 px while still left of 2000 comes from one of the
            // first two spawn tiles.
            if (Math.abs(scrollX - before) > 400 && before < 2000) break;
        }
        // This holds only if the loop ended through break rather than by running out of time.
        assertTrue("no jump from the first two spawn tiles", System.currentTimeMillis() < end);
        // Gives the new section's actors a moment to appear.
        host.waitMs(100);
        int coins = 0;
        for (Object actor : com.taltavik.engine.GameWorld.gameObjects.items.toArray()) {
            // Coins are counted as the Enemy actors in the world.
            if (actor instanceof Enemy) coins++;
        }
        // Only the new section's coins, at most 12, may be present, because the old section's
        // markers were never spawned.
        assertTrue(coins + " coins", coins > 0 && coins <= 12);
    }

    @Test
    public void saveMeRevivesForCoinsUntilTheyAreTooFew() {
        startSurvival();
        // Without jump taps, the hero collects the section's coins and then runs into the first
        // obstacle.
        assertTrue(host.waitFor(() -> LevelScreen.state == 1100, 30000)); // runs into the obstacle with the section's coins
        // The coins before paying: the saved ones plus those picked up in this run.
        int coins = GameManager.storedCoins + LevelScreen.coinsCollected;
        assertEquals(10, LevelScreen.reviveCost);
        host.tap(240, 416); // yes
        assertTrue(host.waitFor(() -> LevelScreen.state == 100, 5000));
        // The price is taken from the coins, and the rest is written to the preferences right
        // away.
        assertEquals("" + (coins - 10), prefs().getString("StoredCoins", null));
        assertEquals(20, LevelScreen.reviveCost);
        // the next death finds fewer coins than the doubled cost: game over, no offer
        assertTrue(host.waitFor(() -> LevelScreen.state == 500 || LevelScreen.state == 1100, 30000));
        assertEquals(500, LevelScreen.state);
    }

    @Test
    public void gameOverSavesTheTopScoreAndTakesAName() {
        startSurvival();
        assertTrue(host.waitFor(() -> LevelScreen.state == 1100, 30000));
        int coins = GameManager.storedCoins + LevelScreen.coinsCollected;
        // Saying no adds the run's coins to the saved total.
        host.tap(560, 416); // no: the run ends, its coins are kept
        assertTrue(host.waitFor(() -> LevelScreen.state == 500, 5000));
        assertEquals("" + coins, prefs().getString("StoredCoins", null));
        int score = (int) LevelScreen.score;
        assertTrue(score > 0);
        // asked once while the name is still the default "Player"
        assertTrue(host.waitFor(() -> GameHost.screen().endsWith("child=RecordObject"), 5000));
        host.text("Annabelle1");
        // The name is cut to its first eight characters, "Annabell".
        assertTrue(host.waitFor(() -> "Annabell".equals(prefs().getString("userName", null)), 5000));
        assertTrue(host.waitFor(() -> !GameHost.screen().contains("child="), 5000));
        host.tap(400, 168); // the name panel asks again; an empty name keeps the old one
        assertTrue(host.waitFor(() -> GameHost.screen().endsWith("child=RecordObject"), 5000));
        host.text("");
        assertTrue(host.waitFor(() -> !GameHost.screen().contains("child="), 5000));
        assertEquals("Annabell", GameManager.userName);

        host.tap(160, 384); // show rank; any touch saves the top score
        assertTrue(host.waitFor(() -> GameHost.viewCode() == 5000, 5000));
        // The saved top score is the run's score truncated to an int.
        assertEquals("" + score, prefs().getString("topScore", null));
    }

    private void startSurvival() {
        host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> com.taltavik.engine.GameManager.currentCanvas instanceof MainMenuScreen, 15000));
        host.tap(160, 192); // Play
        host.tap(160, 266); // Survival
        assertTrue(host.waitFor(() -> LevelScreen.state == 1200, 60000)); // help before the first run
        assertTrue(MainMenuScreen.survivalMode);
        // Dismisses the help picture so the run begins.
        host.tap(400, 240);
    }

    /** The game's preferences, named as GameApplication names them. */
    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        String preferencesName = app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        return app.getSharedPreferences("com.taltavik." + preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * The last obstacle a jump was tapped for, so a hazard still in range on the next poll gets no
     * second tap.
     */
    private Object jumpedOver;

    /** Lets 20 ms pass, then jumps over the obstacle ahead as a player would, once for each. */
    private void playOn() {
        host.waitMs(20);
        // Any state other than 100 here means the run ended, which these tests treat as a failure.
        assertEquals("the hero died", 100, LevelScreen.state);
        Object hazard = hazardAhead(LevelScreen.instance.hero.position.x);
        if (hazard != null && hazard != jumpedOver) {
            jumpedOver = hazard;
            host.tap(200, 240); // left half: jump
        }
    }

    /** The obstacle whose left edge is 40 to 200 px ahead of the hero, if any. */
    private static Object hazardAhead(float heroX) {
        try {
            for (Object actor : com.taltavik.engine.GameWorld.gameObjects.items.toArray()) {
                if (actor instanceof Hazard) {
                    // The gap runs from the hazard's left edge to the hero's x. Hazards 40 px or
                    // less ahead, behind the hero, or 200 px or more away are skipped.
                    float gap = ((Hazard) actor).position.x - heroX;
                    if (gap > 40 && gap < 200) return actor;
                }
            }
        } catch (RuntimeException ignored) { // the list changes on the GL thread
        }
        return null;
    }
}
