/*
 * Shared steps for the level tests. seed writes level progress into the game's preferences before
 * a launch. levelSelect and levelOne drive the menus to the grid or into level 1. The other
 * helpers read game state, some of it through reflection on private fields. find and ahead copy
 * the GL thread's actor list on each poll, so a lookup that races a change just returns null and
 * the caller's waitFor tries again.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.taltavik.engine.Actor;
import com.taltavik.engine.GameManager;
import com.taltavik.host.GameHost;

import org.robolectric.RuntimeEnvironment;

/** Test steps shared by the level tests: seeded progress, the way to a level, and what the level holds. */
final class Play {
    /** Level tiles on a page of the grid, as tapped: row 1 levels 1-3 (6k+1..6k+3), row 2 the next three. */
    static final int[] TILE_X = {208, 392, 576}, TILE_Y = {166, 298};

    /** Saves the level progress chunks s0-s3 the way LevelData stores them, before the game starts. */
    static void seed(String s0, String s1, String s2, String s3) {
        Context app = RuntimeEnvironment.getApplication();
        // The file name is "com.taltavik." plus the app label with spaces turned into underscores,
        // the same way SurvivalTest.prefs builds it.
        String name = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        // commit writes synchronously, so a GameHost.start that follows reads these values.
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putString("s0", s0).putString("s1", s1).putString("s2", s2).putString("s3", s3).commit();
    }

    /** Starts the game and goes Play, Arcade to the level grid. */
    static GameHost levelSelect() {
        GameHost host = GameHost.start(new Intent());
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof MainMenuScreen, 20000));
        host.waitMs(300);
        host.tap(160, 192);
        // The first tap at (160, 192) is Play, which shows the mode set; the same spot then
        // becomes Arcade.
        host.tap(160, 192);
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof LevelSelectView, 5000)); // the view code is set before the view is built
        return host;
    }

    /** From the grid's first page, taps level 1 and waits until it plays (past the help picture). */
    static GameHost levelOne() {
        GameHost host = levelSelect();
        host.tap(TILE_X[0], TILE_Y[0]);
        // Level 1 opens on the help picture (state 1200), which the next tap dismisses.
        assertTrue(host.waitFor(() -> GameManager.currentCanvas instanceof LevelScreen && LevelScreen.state == 1200, 20000));
        host.tap(400, 240);
        // When this returns, play is running and the hero stands on the ground.
        assertTrue(host.waitFor(() -> LevelScreen.state == 100 && hero().grounded, 5000));
        return host;
    }

    /** The lives the HUD shows ("X5"). */
    static int lives() {
        // The int cast unboxes the Object that field returns, so "lives" must hold an Integer.
        return (int) field(LevelScreen.instance, "lives");
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not at its superclasses.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an AssertionError, with the reflection error kept
            // as its cause.
            throw new AssertionError(e);
        }
    }

    /** Whether the player's music plays now. */
    static boolean playing(com.taltavik.engine2.MusicPlayer player) {
        return ((com.badlogic.gdx.audio.Music) field(player, "music")).isPlaying();
    }

    static GameWorld hero() {
        return LevelScreen.instance.hero;
    }

    /** The first actor of this kind in the level, or null. */
    static Actor find(Class<?> kind) {
        try {
            // toArray copies the list, so the loop never walks the live list while the GL thread
            // edits it.
            for (Object actor : com.taltavik.engine.GameWorld.gameObjects.items.toArray()) {
                if (kind.isInstance(actor)) return (Actor) actor;
            }
        } catch (RuntimeException changedMeanwhile) {
            // the GL thread changed the list while it was copied: not found this time
        }
        return null;
    }

    /** Waits until an actor of this kind is within the distance ahead of the hero's x. */
    static boolean ahead(GameHost host, Class<?> kind, int distance) {
        return host.waitFor(() -> {
            // Looks only while the state is 100. An actor already behind the hero gives a negative
            // gap, which also counts as ahead.
            Actor actor = LevelScreen.state == 100 ? find(kind) : null;
            return actor != null && actor.position.x - hero().position.x < distance;
        }, 10000);
    }
}
