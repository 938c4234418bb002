/*
 * Robolectric end-to-end tests of the arcade levels, run through GameHost with the Play helpers
 * that open level select or level 1, seed saved progress and read the hero and lives. Each test
 * taps, sends keys and waits on LevelScreen's static state. As these tests read it, 700 is
 * loading, 1200 the help picture, 100 running, 200 paused, 600 complete, 1000 failed and 1300
 * congratulations. Hero flags, pickup counts, sound playback and saved preferences are then
 * checked.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.engine.GameManager;
import com.taltavik.engine.Message;
import com.taltavik.engine2.PreferencesStore;
import com.taltavik.host.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArcadeLevelTest {
    private GameHost host;

    @After
    public void stop() {
        // host stays null when a test fails before launch, and assertNull of null then passes.
        if (host != null) host.stop();
        assertNull(host == null ? null : host.glError);
    }

    /** The loading screen fills its bar, level 1 shows the help picture, a touch starts the run. */
    @Test
    public void loadingScreenThenHelpThenTheRun() {
        host = Play.levelSelect();
        host.tap(Play.TILE_X[0], Play.TILE_Y[0]);
        // Waits for the loading state with the bar at 40 or more, before the level itself is
        // ready.
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof LevelScreen && LevelScreen.state == 700
                && ((LevelScreen) GameManager.currentCanvas).progress >= 40, 10000));
        assertTrue(host.waitFor(() -> LevelScreen.state == 1200 && LevelScreen.instance.helpImage != null, 20000));
        assertNull("level 1 stops the menu music", com.taltavik.gameplay.GameManager.menuMusic);
        // The scroll before the touch is kept, so the run is proven by the map moving more than
        // 100 px past it.
        int scroll = LevelScreen.instance.tileMap.scrollX;
        host.tap(400, 240);
        assertTrue(host.waitFor(() -> LevelScreen.state == 100 && LevelScreen.instance.tileMap.scrollX > scroll + 100, 3000));
    }

    /** A touch on the left half jumps, a second one in the air jumps again, the dash key dashes. */
    @Test
    public void jumpDoubleJumpAndDash() {
        host = Play.levelOne();
        GameWorld hero = Play.hero();
        host.tap(100, 240);
        // The first tap must leave the hero off the ground with jumpReleased set before the second
        // tap is sent.
        assertTrue(host.waitFor(() -> !hero.grounded && hero.position.y < 150 && hero.jumpReleased, 2000));
        host.tap(100, 240);
        // The jump in the air uses up jumpAvailable.
        assertTrue(host.waitFor(() -> !hero.jumpAvailable && !hero.grounded, 3000));
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.waitFor(() -> hero.dashing, 3000));
    }

    /** A dash on the ground keeps the dash step until its animation ends. */
    @Test
    public void aGroundDashKeepsItsSpeed() {
        host = Play.levelOne();
        GameWorld hero = Play.hero();
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.waitFor(() -> hero.dashing, 3000));
        host.waitMs(100);
        assertTrue(hero.dashing);
        // 100 ms into the dash, velocity.x truncated to int still equals dashSpeed.
        assertEquals(hero.dashSpeed, (int) hero.velocity.x);
    }

    /** Running through level 1 picks up the gem, the coin and both powers and passes the checkpoint. */
    @Test
    public void runCollectsPickupsAndPowersAndReachesTheCheckpoint() {
        host = Play.levelOne();
        // Only the checkpoint flag is awaited; every other result is asserted as already done by
        // then.
        assertTrue(host.waitFor(() -> CheckpointTrigger.saved, 5000));
        assertEquals(1, GemPickup.gemCount);
        assertEquals(1, LevelScreen.coinsCollected);
        assertTrue(LevelScreen.score >= 10);
        assertTrue(AudioManager.isPlaying(GameConstants.SOUND_GEM) && AudioManager.isPlaying(GameConstants.SOUND_COIN));
        assertTrue(GameWorld.shieldActive && GameWorld.magnetActive && AudioManager.isPlaying(GameConstants.SOUND_POWER_UP));
        // The first message in the engine GameWorld's queue must be the checkpoint notice.
        assertEquals("checkpoint", ((Message) com.taltavik.engine.GameWorld.messageQueue.messages.get(0)).text);
        assertTrue(AudioManager.isPlaying(GameConstants.SOUND_CHECKPOINT));
        assertEquals(1, CheckpointTrigger.savedGems);
        assertEquals(1, CheckpointTrigger.savedCoins);
    }

    /** Level 2's gap costs a life and the hero waits at the checkpoint; a dash there crosses the gap and breaks the obstacle. */
    @Test
    public void aFallCostsALifeAndADashBreaksTheObstacle() {
        // Progress is seeded before the host starts, so the grid opens with it and level 2 can be
        // tapped.
        Play.seed(" 340000000", "0000000000", "0000000000", "0");
        host = Play.levelSelect();
        host.tap(Play.TILE_X[1], Play.TILE_Y[0]);
        // Input off after a loss marks the checkpoint wait; the hero must then stand exactly at
        // the spawn point.
        assertTrue(host.waitFor(() -> LevelScreen.state == 100 && Play.lives() == 4 && !LevelScreen.inputEnabled, 20000));
        LevelScreen level = LevelScreen.instance;
        assertEquals(level.checkpointSpawnX, (int) Play.hero().position.x);
        assertEquals(level.checkpointSpawnY, (int) Play.hero().position.y);
        assertTrue(GameWorld.shieldActive);
        // The first tap ends the wait; the second, on the right half, dashes.
        host.tap(400, 240);
        host.tap(600, 240);
        assertTrue(host.waitFor(() -> Hazard.brokenObstacles == 1, 3000));
        assertTrue("the dash, not the shield, broke it", GameWorld.shieldActive);
        assertTrue(AudioManager.isPlaying(GameConstants.SOUND_DESTROY));
        assertEquals(4, Play.lives());
    }

    /** Without the shield the obstacle kills; each life restarts at the checkpoint; the sixth loss fails the level. */
    @Test
    public void crashesCostLivesUntilTheLevelFailsThenRestart() {
        host = Play.levelOne();
        assertTrue(Play.ahead(host, BonusPowerActor.class, 250));
        host.tap(100, 240);
        // A loss restores gems and coins to the checkpoint's saved counts and respawns the hero at
        // checkpointSpawnX.
        assertTrue(host.waitFor(() -> Play.lives() == 4 && !LevelScreen.inputEnabled, 5000));
        assertFalse(GameWorld.shieldActive);
        assertEquals(CheckpointTrigger.savedGems, GemPickup.gemCount);
        assertEquals(CheckpointTrigger.savedCoins, LevelScreen.coinsCollected);
        LevelScreen level = LevelScreen.instance;
        assertEquals(level.checkpointSpawnX, (int) Play.hero().position.x);
        // Five more losses take lives from 4 to -1. Because && binds tighter than ||, each wait
        // ends on one fewer life with input off, or on state 1000.
        for (int lives = 4; lives >= 0; lives--) {
            host.tap(400, 240);
            int left = lives;
            assertTrue(host.waitFor(() -> LevelScreen.state == 1000 || Play.lives() == left - 1 && !LevelScreen.inputEnabled, 5000));
        }
        assertTrue(host.waitFor(() -> LevelScreen.state == 1000, 5000)); // lives may reach -1 a frame before the state
        // (400, 336) on the failed screen restarts, giving a new LevelScreen and 5 lives.
        host.tap(400, 336);
        assertTrue(host.waitFor(() -> LevelScreen.state == 1200 && LevelScreen.instance != level, 20000));
        assertEquals(5, Play.lives());
    }

    /** The pause menu and the teardown: back and the pause icon pause; sound, resume, restart and quit work; leaving resets the level. */
    @Test
    public void pauseMenuSoundResumeRestartAndQuit() {
        host = Play.levelOne();
        assertTrue(Play.ahead(host, BonusPowerActor.class, 250));
        host.tap(100, 240);
        assertTrue(host.waitFor(() -> Play.lives() == 4 && !LevelScreen.inputEnabled, 5000));
        LevelScreen level = LevelScreen.instance;
        // back pauses at once, so the state is 200 without waiting.
        host.back();
        assertEquals(200, LevelScreen.state);
        // (760, 168) toggles sound here as on the main menu, stopping and restarting the level
        // music.
        host.tap(760, 168);
        assertTrue(host.waitFor(() -> !MainMenuScreen.soundOn && !Play.playing(level.music), 3000));
        host.tap(760, 168);
        assertTrue(host.waitFor(() -> MainMenuScreen.soundOn && Play.playing(level.music), 3000));
        host.waitMs(1000); // the menu ignores a second press within a second
        // (400, 144) resumes.
        host.tap(400, 144);
        assertTrue(host.waitFor(() -> LevelScreen.state == 100, 3000));
        host.waitMs(1000);
        host.back();
        assertEquals(200, LevelScreen.state);
        // (400, 240) restarts; the new level starts with no gems and no saved checkpoint.
        host.tap(400, 240);
        assertTrue(host.waitFor(() -> LevelScreen.state == 1200 && LevelScreen.instance != level, 20000));
        assertEquals(0, GemPickup.gemCount);
        assertFalse(CheckpointTrigger.saved);
        host.tap(400, 240);
        assertTrue(host.waitFor(() -> LevelScreen.state == 100, 3000));
        // (760, 24) is the pause icon, and (400, 336) then quits to the menu.
        host.tap(760, 24);
        assertTrue(host.waitFor(() -> LevelScreen.state == 200, 3000));
        host.tap(400, 336);
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof MainMenuScreen, 5000));
        assertTrue("the menu music is back", Play.playing(com.taltavik.gameplay.GameManager.menuMusic));
        // A zero sum shows that gems, coins and broken obstacles were all reset on leaving.
        assertEquals(0, GemPickup.gemCount + LevelScreen.coinsCollected + Hazard.brokenObstacles);
    }

    /** The end banner completes level 1 with three stars, saves them and the coins, unlocks two levels; Next starts level 2. */
    @Test
    public void levelCompleteSavesStarsAndCoinsThenNext() {
        host = Play.levelOne();
        assertTrue(host.waitFor(() -> LevelScreen.state == 600, 10000));
        // All three bonuses must be earned for three stars.
        assertTrue(LevelScreen.gemsBonus && LevelScreen.obstaclesBonus && LevelScreen.allLivesBonus);
        // Saved values are compared as the raw strings PreferencesStore holds.
        assertEquals(" 344000000", PreferencesStore.readValue("s0"));
        assertEquals("1", PreferencesStore.readValue("StoredCoins"));
        // (160, 408) is Next.
        host.tap(160, 408);
        assertTrue(host.waitFor(() -> LevelScreen.state == 100 && LevelData.currentLevel == 2, 20000));
    }

    /** Completing level 30 shows the congratulations screen, whose menu button leads to the main menu. */
    @Test
    public void levelThirtyEndsWithCongratulations() {
        Play.seed(" 333333333", "3333333333", "3333333333", "4");
        host = Play.levelSelect();
        LevelSelectView grid = (LevelSelectView) GameManager.currentCanvas;
        // Pages 1 to 4 are turned with the arrow at (768, 448). Item page * 6, the first of that
        // page, must slide to x 148 before the next tap.
        for (int page = 1; page < 5; page++) {
            host.tap(768, 448);
            int level = page * 6;
            assertTrue(host.waitFor(() -> grid.levelItems[level].position.x == 148, 3000));
        }
        // With six tiles a page, column 2 of row 1 on the fifth page is index 24 + 5 = 29, which
        // is level 30.
        host.tap(Play.TILE_X[2], Play.TILE_Y[1]);
        assertTrue(host.waitFor(() -> LevelScreen.state == 1300, 25000));
        host.waitMs(200); // the first frame of this screen places its buttons
        assertEquals(30, LevelData.currentLevel);
        assertEquals("3", PreferencesStore.readValue("s3"));
        // (600, 400) is the menu button on the congratulations screen.
        host.tap(600, 400);
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof MainMenuScreen, 5000));
    }
}
