/*
 * Drives LevelData straight through PreferencesStore without starting the game, and checks the
 * saved chunks. Level n is the character at n % 10 of chunk "s" + n / 10, so s0 holds levels 0-9
 * and level 8 is s0[8].
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.taltavik.engine2.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {
    private static void play(int level, int stars) {
        LevelData.currentLevel = level;
        LevelData.saveStars(stars);
    }

    @Test
    public void starsAreKeptAtTheBestAndFinishingUnlocksTheNextTwo() {
        // A private "levels" preferences file gives LevelData a store without the game running.
        PreferencesStore.preferences = new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("levels", Context.MODE_PRIVATE));
        LevelData.loadLevelData();
        play(8, 1);
        play(9, 0);
        // no stars is code 5; levels 10 and 11 unlock (4) and are saved in chunk s1
        assertEquals(" 000000015", PreferencesStore.readValue("s0"));
        assertEquals("4400000000", PreferencesStore.readValue("s1"));
        play(9, 2);
        play(9, 1);
        play(9, 3);
        play(8, 0);
        // Level 9 keeps its best result, 3, and level 8 stays at 1 even though it was replayed
        // with no stars.
        assertEquals(" 000000013", PreferencesStore.readValue("s0"));
        play(29, 1);
        // s3 is a single character, level 30's, which playing level 29 unlocked.
        assertEquals("4", PreferencesStore.readValue("s3"));
        play(30, 2);
        // progress survives a reload from the preferences
        LevelData.loadLevelData();
        // getStars returns the stored code, so level 11, unlocked but never played, reads 4.
        assertEquals(4, LevelData.getStars((byte) 11));
        assertEquals(1, LevelData.getStars((byte) 29));
        assertEquals(2, LevelData.getStars((byte) 30));
    }
}
