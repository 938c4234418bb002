/*
 * Keeps the progress of 30 levels as one character per level in a StringBuffer and saves it to
 * preferences in four chunks. loadLevelData must run before the star methods, because it seeds
 * missing chunks and joins s0 to s3 so that level n's code sits at index n. saveStars upgrades a
 * level's code and unlocks the next two levels. The background helpers choose images by whether
 * currentLevel is in bonusLevelIds. getBackgroundName also sets isBonusLevel and
 * LevelScreen.totalObstacles, so LevelScreen.instance and its tileMap must already exist.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.TileMap;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.PreferencesStore;

public final class LevelData {
    public static int currentLevel;
    public static int maxLevel;
    public static int unlockedLevels;
    public static boolean isBonusLevel;
    private static StringBuffer levelData;
    public static short[] bonusLevelIds = new short[]{3, 4, 7, 8, 9, 10, 16, 17, 18, 19, 20, 26, 27, 28, 29, 30};

    public static String getLevelFile() {


        Log.logRaw("level ID" + currentLevel);
        // Both branches give /map/Level<n>.txt; for level 12 the result is /map/Level12.txt.
        return currentLevel == 1 ? "/map/Level1.txt" : "/map/Level" + currentLevel + ".txt";
    }

    public static void clearLockedTiles() {
        int index;
        int tile;
        // This acts only in arcade mode: a bonus level clears tile images 0 to 161, and any other
        // level clears 162 to 323.
        for (index = 0; index < bonusLevelIds.length; ++index) {
            if (currentLevel == bonusLevelIds[index] && MainMenuScreen.arcadeMode) {
                for (tile = 0; tile <= 161; ++tile) {
                    LevelScreen.instance.tileImages[tile] = null;
                }
                return;
            }
        }

        if (MainMenuScreen.arcadeMode) {
            for (tile = 162; tile <= 323; ++tile) {
                LevelScreen.instance.tileImages[tile] = null;
            }
        }

    }

    public static String getBackgroundName() {
        String background;
        Log.logRaw("level " + currentLevel);


        for (int i = 0; i < bonusLevelIds.length; ++i) {
            if (currentLevel == bonusLevelIds[i]) {
                isBonusLevel = true;
                // Bonus levels count hazard tiles C and D as obstacles, while other levels count A
                // and B.
                LevelScreen.totalObstacles = LevelScreen.instance.tileMap.countTiles(TileMap.tileHazardC) + LevelScreen.instance.tileMap.countTiles(TileMap.tileHazardD);
                background = "bg21.png";
                return background;
            }
        }

        LevelScreen.totalObstacles = LevelScreen.instance.tileMap.countTiles(TileMap.tileHazardA) + LevelScreen.instance.tileMap.countTiles(TileMap.tileHazardB);
        isBonusLevel = false;
        background = "bg.png";
        return background;
    }

    public static String getBonusBackgroundName() {
        String background;

        int i=0;
        while (i < bonusLevelIds.length) {
            if (bonusLevelIds[i] == currentLevel) {
                background = "bg22.png";
                return background;
            }
            ++i;
        }
        background = "bg2.png";
        return background;
    }

    public static void saveStars(int newStarCount) {
        Log.logRaw("changeAndSaveLevelData -- newNoOfStars: " + newStarCount);

        // The stored digit is compared with the new count. Stored '4' with 2 new stars writes '2',
        // and stored '3' with 2 new stars keeps '3'. Stored '2' with 0 stars also keeps '2',
        // because code 5 only overwrites codes 4 and 5.
        int storedCode = Integer.parseInt("" + levelData.charAt(currentLevel));
        int newCode;

        // No stars earned is stored as code 5
        if (newStarCount == 0) {
            newCode = 5;
        } else {
            newCode = newStarCount;
        }

        if (storedCode == 4 || storedCode == 5 || storedCode < newStarCount ) {
            // 48 is the character code of '0', so codes 1 to 5 become '1' to '5'.
            newCode += 48;
            char codeChar = (char)newCode;
            levelData.setCharAt(currentLevel, codeChar);
        }

        unlockLevel(currentLevel + 1);
        unlockLevel(currentLevel + 2);

        // Saves the ten-character chunk that holds this level; level 12 writes s1 from indices 10
        // to 19. Unlocks in the same chunk are saved by this call.
        PreferencesStore.saveValue("s" + currentLevel / 10, getStarsString(currentLevel));
    }

    private static String getStarsString(int level) {
        String stars;




        if (level >= 0 && level <= 9) {
            stars = levelData.toString().substring(0, 10);
        } else if (level >= 10 && level <= 19) {
            stars =  levelData.toString().substring(10, 20);
        } else if (level >= 20 && level <= 29) {
            stars = levelData.toString().substring(20, 30);
        } else if (level >= 30) {
            stars = levelData.toString().substring(30, 31);
        } else {
            stars = "";
        }

        return stars;
    }

    private static void unlockLevel(int level) {


        // Only locked levels up to 30 change to '4'. An unlock in another chunk saves that chunk
        // itself: finishing level 9 unlocks 10 and 11 and saves s1.
        if (level <= 30 && levelData.charAt(level) == '0') {
            levelData.setCharAt(level, '4');

            if (currentLevel / 10 != level / 10) {
                PreferencesStore.saveValue("s" + level / 10, getStarsString(level));
            }
        }

    }

    public static void loadLevelData() {

        if(PreferencesStore.readValue("s0")==null){
            // The leading space fills index 0, so level numbers index the buffer directly.
            PreferencesStore.saveValue("s0", " 000000000");
        }
        if(PreferencesStore.readValue("s1")==null) {
            PreferencesStore.saveValue("s1", "0000000000");
        }
        if(PreferencesStore.readValue("s2")==null) {
            PreferencesStore.saveValue("s2", "0000000000");
        }
        if(PreferencesStore.readValue("s3")==null) {
            PreferencesStore.saveValue("s3", "0");
        }

        String data = PreferencesStore.readValue("s0");


        data = data + PreferencesStore.readValue("s1");
        data = data + PreferencesStore.readValue("s2");
        data = data + PreferencesStore.readValue("s3");

        Log.logRaw("Fetching level data: " + data);
        levelData = new StringBuffer(data);
    }

    public static byte getStars(byte level) {

        // Parses the digit at that index; the level must be 1 to 30, because index 0 holds the
        // space.
        return Byte.parseByte(levelData.charAt(level)+"");

    }
}
