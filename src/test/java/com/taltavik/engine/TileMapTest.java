package com.taltavik.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.taltavik.gameplay.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileMapTest {
    @Test
    public void arcadeMapIsReadFromItsTextAndAMissingOneLeavesItEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        MainMenuScreen.arcadeMode = true;
        TileMap map = new TileMap("map/Level1.txt");
        assertEquals(40, map.mapWidth);
        assertEquals(3, map.mapHeight);
        assertEquals(1, map.tiles.length);
        assertEquals(325, map.tiles[0][0][2]);
        assertEquals(326, map.tiles[0][0][37]);
        assertEquals(40, map.countTiles(19));
        assertEquals(19, map.tiles[0][2][39]);

        map = new TileMap("/map/Missing.txt");
        assertEquals(0, map.mapWidth);
    }
}
