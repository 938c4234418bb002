/*
 * Robolectric tests that load a bitmap font and a sprite frame from the app's assets. libGDX's GL,
 * graphics and application objects are replaced by proxies that do nothing, so no GPU is needed.
 * The tests check glyph counts, sizes, spacing and measured width.
 */
package com.taltavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.engine2.GameApplication;
import com.taltavik.engine2.SpriteFrame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SpriteFontTest {
    /** Answers every call with the return type's default: textures are made without a GPU. */
    @SuppressWarnings("unchecked")
    private static <T> T idle(Class<T> type) {
        // For a primitive return type, a one-element array of that type is made and its element
        // read, which gives 0 or false without naming each type; void and object returns give
        // null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
    }

    @Before
    public void textures() {
        // Natives are loaded before any texture is built.
        GdxNativesLoader.load();
        Application app = RuntimeEnvironment.getApplication();
        // Files resolve through the Robolectric application's AssetManager, so paths point into
        // the app's assets.
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        Gdx.gl = Gdx.gl20 = idle(GL20.class);
        Gdx.graphics = idle(Graphics.class);
        Gdx.app = idle(com.badlogic.gdx.Application.class);
        GameApplication.mainThreadId = Thread.currentThread().getId();
    }

    @Test
    public void glyphsAreReadWithTheirAdvanceAndSpacingComesFromOOrZero() throws Exception {
        SpriteFont font = new SpriteFont("font/fonts");
        assertEquals(94, font.glyphs.map.size());
        assertEquals(11, ((Glyph) font.glyphs.get("\"")).region.getWidth());
        // "o" is 13 x 25 with advance 12; a character without a glyph advances by spaceWidth
        assertEquals(13, font.spaceWidth);
        assertEquals(25, font.lineHeight);
        // Worked width: 12 for the first o, 13 for the tab, 12 for the second o, 37 in all.
        assertEquals(12 + 13 + 12, font.measureWidth("o\to"));

        // font/level has digits only, so spacing comes from "0" (14 x 25)
        font = new SpriteFont("font/level");
        assertEquals(14, font.spaceWidth);
        assertNull(font.glyphs.get("o"));
    }

    @Test
    public void framesAreCutWithTheirOriginalSize() throws Exception {
        // The leading slash in the frame path is accepted; the cut region and the recorded
        // original size of the one frame must agree.
        SpriteFrame[] frames = SpriteFrame.load("/shield/shieldPower");
        assertEquals(1, frames.length);
        assertEquals(96, frames[0].region.getWidth());
        assertEquals(80, frames[0].region.getHeight());
        assertEquals(96, frames[0].originalWidth);
        assertEquals(80, frames[0].originalHeight);
    }
}
