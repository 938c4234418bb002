package com.taltavik.engine2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.engine.SpriteFont;

/**
 * Wraps one texture and its sprite. The static members hold shared images, the font and one tint
 * colour that every drawTinted call reuses.
 */
public final class GameImage {
    public static GameApplication app;
    public static GameImage selectionCorner;
    public static GameImage pixel;
    public static SpriteFont font;
    public static Sprite scratchSprite;
    public static Color tint;
    static TextureAtlas atlas;
    static volatile boolean atlasLoaded;
    volatile boolean loaded = false;
    public Sprite sprite;
    public Texture texture;
    public String path;

    public GameImage() {
    }

    public GameImage(String path) {
        Log.log("Loading..." + path, (short) 1);

        // The path is normalised in this order: add ".png", strip "Content/", then strip one
        // leading slash. So "/Content/x" becomes "Content/x.png", because the "Content/" test runs
        // before the slash is removed.
        if (!path.endsWith(".png")) {
            path += ".png";
        }

        if (path.startsWith("Content/")) {
            // replace removes every "Content/" in the path, not only the leading one.
            path = path.replace("Content/", "");
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        // mainThreadId is set in GameApplication.create(). Off that thread the texture is built inside
        // a Runnable handed to Gdx.app.postRunnable, and this thread polls every 5 ms until the Runnable sets
        // loaded. If the Runnable never runs, this constructor never returns.
        if (Thread.currentThread().getId() != GameApplication.mainThreadId) {
            this.loaded = false;
            final String filePath = path;
            Gdx.app.postRunnable(new Runnable() {
                public final void run() {
                    texture = new Texture(Gdx.files.internal(filePath));
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    loaded = true;
                }
            });
            while (!loaded) {
                PlatformService.sleep(5);
            }
        } else {
            texture = new Texture(Gdx.files.internal(path));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        sprite.flip(false, true);
    }

    /**
     * x and y are truncated toward zero before the frame offsets are added, e.g. -1.7 becomes -1.
     */
    public static void drawImage(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y) {
        drawTinted(batch, frame.region, frame.offsetX + (int) x, frame.offsetY + (int) y,
            255, 255, 255, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    public final int getWidth() {
        return (int) sprite.getWidth();
    }

    public final int getHeight() {
        return (int) sprite.getHeight();
    }

    public static void drawImage(PolygonSpriteBatch batch, GameImage image, int x, int y) {
        drawTinted(batch, image, x, y, 255, 255, 255, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    public static void drawScaled(PolygonSpriteBatch batch, GameImage image, int x, int y,
                                  float scaleX, float scaleY) {
        drawTinted(batch, image, x, y, 255, 255, 255, 0.0f, 0.0f, scaleX, scaleY);
    }

    public static void drawTinted(PolygonSpriteBatch batch, GameImage image, int x, int y,
                                  int red, int green, int blue, float originX, float originY,
                                  float scaleX, float scaleY) {

        // Channels 0-255 map to 0-1, e.g. 128 gives about 0.502, and alpha is always 1. tint is
        // one shared Color that is rewritten on every call.
        tint.r = red / 255.0f;
        tint.g = green / 255.0f;
        tint.b = blue / 255.0f;
        tint.a = 1.0f;
        image.sprite.setColor(tint);
        image.sprite.setPosition(x, y);

        if (image.sprite.getOriginX() != originX || image.sprite.getOriginY() != originY) {
            image.sprite.setOrigin(originX, originY);
        }

        // In float comparison -0.0f equals 0.0f, so this only fires for a nonzero value;
        // setRotation then marks the vertices for a rebuild.
        if (image.sprite.getRotation() != -0.0f) {
            image.sprite.setRotation(-0.0f);
        }

        if (image.sprite.getScaleX() != scaleX || image.sprite.getScaleY() != scaleY) {
            image.sprite.setScale(scaleX, scaleY);
        }

        batch.draw(image.sprite.getTexture(), image.sprite.getVertices(), 0, 20);
    }

    /**
     * This method draws rectangle on the screen at the specified location with the specified size.
     *
     * @param batch SpriteBatch to draw rectangle.
     * @param x     X coordinate.
     * @param y     Y coordinate.
     * @param w     Width.
     * @param h     Height.
     * @param r     Red color - Range is 0 to 255.
     * @param g     Green color - Range is 0 to 255.
     * @param b     Blue color - Range is 0 to 255.
     */
    public static void drawRect(PolygonSpriteBatch batch, int x, int y, int w, int h, int r, int g, int b) {
        // pixel is stretched using w and h as scale factors, so the rectangle is w by h only if
        // the pixel image is one unit square.
        drawTinted(batch, GameImage.pixel, x, y, r, g, b, 0.0f, 0.0f, w, h);
    }

    public static void drawText(PolygonSpriteBatch batch, String s, int x, int y, int green, int blue) {
        GameImage.font.drawTinted(s, batch, x, y, green, blue);
    }

    public static TextureAtlas loadAtlas(String path) {
        // atlas and atlasLoaded are static and shared by every caller. Off the main thread this
        // polls every 1 ms until the Runnable has built the atlas.
        atlas = null;
        if (Thread.currentThread().getId() != GameApplication.mainThreadId) {
            atlasLoaded = false;
            final String filePath = path;
            Gdx.app.postRunnable(new Runnable() {
                public final void run() {
                    atlas = new TextureAtlas(Gdx.files.internal(filePath));
                    atlasLoaded = true;
                }
            });
            while (!atlasLoaded) {
                PlatformService.sleep(1);
            }
        } else {
            atlas = new TextureAtlas(Gdx.files.internal(path));
        }
        return atlas;
    }

    /**
     * Clones the region defined by given coordinates and sizes from the given image.
     *
     * @param srcImage Source image.
     * @param x X coordinate.
     * @param y Y coordinate.
     * @param width Width.
     * @param height Height.
     * @return Cloned Image instance.
     */
    public static GameImage cloneRegion(GameImage srcImage, int x, int y, int width,
                                           int height) {
        GameImage image = new GameImage();
        image.path = srcImage.path;
        // The texture object is shared with srcImage, not copied; only a new Sprite over the given
        // region is created.
        image.texture = srcImage.texture;
        image.sprite = new Sprite(image.texture, x, y, width, height);
        image.sprite.flip(false, true);
        return image;
    }
}
