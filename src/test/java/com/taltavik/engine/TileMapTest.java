/*
 * Robolectric tests of TileMap reading a level text from assets, and of FileLoader.loadText
 * keeping a multi-byte character whole across its thousand-byte reads.
 */
package com.taltavik.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.engine2.FileLoader;
import com.taltavik.gameplay.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TileMapTest {
    @Test
    public void arcadeMapIsReadFromItsTextAndAMissingOneLeavesItEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        // Set before the map is built, since the constructor does the reading.
        MainMenuScreen.arcadeMode = true;
        TileMap map = new TileMap("map/Level1.txt");
        assertEquals(40, map.mapWidth);
        assertEquals(3, map.mapHeight);
        // tiles is laid out as [layer][row][column]: one layer of 3 rows by 40 columns, so
        // [0][2][39] is the last cell.
        assertEquals(1, map.tiles.length);
        assertEquals(325, map.tiles[0][0][2]);
        assertEquals(326, map.tiles[0][0][37]);
        assertEquals(40, map.countTiles(19));
        assertEquals(19, map.tiles[0][2][39]);

        // A missing file leaves the width at 0 instead of throwing.
        map = new TileMap("/map/Missing.txt");
        assertEquals(0, map.mapWidth);
    }

    @Test
    public void aCharacterAcrossTheTextsThousandByteChunksStaysWhole() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("text").toFile();
        String text = "a".repeat(999) + "\u00e9b"; // é takes bytes 999 and 1000
        java.nio.file.Files.write(new File(dir, "name.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Every Files method answers with a handle under the temp directory, named by its first
        // argument, so loadText reads name.txt whichever method it uses.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
                (proxy, method, args) -> new FileHandle(new File(dir, (String) args[0])));
        assertEquals(text, FileLoader.loadText("/name.txt"));
    }
}
