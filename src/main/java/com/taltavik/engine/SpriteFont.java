/*
 * Loads a bitmap font from a text descriptor at path plus ".sprites" and one image at path plus
 * ".png", cutting each described sprite into a Glyph stored under its name in glyphs. Text is
 * measured and drawn by looking up each character as a one-character key; characters without a
 * glyph advance by spaceWidth. Each glyph is placed at the running offset and shifted vertically
 * by its yOffset minus the font's baseline, which, like spaceWidth, comes from the "o" glyph or
 * else "0".
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine2.FileLoader;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.KeyValueMap;

/**
 * Used for rendering sprite-fonts.
 */
public final class SpriteFont
{

    /**
     * Maps glyph names to Glyph objects; drawing looks up String.valueOf of single characters, so
     * longer names are never reached by it.
     */
    public KeyValueMap glyphs;
    /**
     * Width of the "o" image, or "0" when there is no "o".
     */
    public int spaceWidth;

    public SpriteFont(final String filePath) throws java.io.IOException
    {
        glyphs = new KeyValueMap();
        int numSprites = 0;
        /* Load sprites file. */
         String spritesText = FileLoader.loadText(filePath + ".sprites");
        /* Find how many sprites are in the sprites file. */
        int tagPos = 0;

        // Searching from tagPos+1 skips the match just found, so each tag is counted once.
        while (true)
        {
            tagPos++;
            tagPos = spritesText.indexOf("<spr", tagPos);

            if (tagPos == -1)
            {
                break;
            }

            numSprites++;
        }

        /* Load glyph data. */
        int searchPos = 0;
    
        GameImage texture = new GameImage(filePath+".png");
        for (int i = 0; i < numSprites; i++)
        {
            String glyphName;
            int regionX, regionY, width, height, fx, fy;
            int valueStart, valueEnd;
            /* Name. */
            valueStart = spritesText.indexOf("<spr name=\"", searchPos) + 11;
            // The name starts 11 characters past the match, just after the name attribute's
            // opening quote, and ends at the last quote before the next "x=", so a tag with name
            // "A" yields A.
            valueEnd = spritesText.lastIndexOf('\"', spritesText.indexOf("x=", valueStart));
            glyphName = spritesText.substring(valueStart, valueEnd);
            /* X. */
            searchPos = valueStart;

            // An empty name is stored under the quote character, and a whitespace-only name is
            // skipped before its numbers are read; searchPos has already moved past it either way.
            if (glyphName.equals(""))
            {
                glyphName = "\"";
            }
            else if(glyphName.trim().equals(""))
            {
            	continue;
            }

            // Each attribute is searched from the end of the previous value, so a tag must list x,
            // y, w, h, fx and fy in that order; the +3 and +4 skip the attribute text and its
            // opening quote.
            valueStart = spritesText.indexOf("x=\"", searchPos) + 3;
            valueEnd = spritesText.indexOf("\"", valueStart);
            regionX = Integer.parseInt(spritesText.substring(valueStart, valueEnd));
            /* Y. */
            valueStart = spritesText.indexOf("y=\"", valueEnd) + 3;
            valueEnd = spritesText.indexOf("\"", valueStart);
            regionY = Integer.parseInt(spritesText.substring(valueStart, valueEnd));
            /* Width. */
            valueStart = spritesText.indexOf("w=\"", valueEnd) + 3;
            valueEnd = spritesText.indexOf("\"", valueStart);
            width = Integer.parseInt(spritesText.substring(valueStart, valueEnd));
            /* Height. */
            valueStart = spritesText.indexOf("h=\"", valueEnd) + 3;
            valueEnd = spritesText.indexOf("\"", valueStart);
            height = Integer.parseInt(spritesText.substring(valueStart, valueEnd));
         
            /* 	Offset X. */
            valueStart = spritesText.indexOf("fx=\"", valueEnd) + 4;
            valueEnd = spritesText.indexOf("\"", valueStart);
            fx = Integer.parseInt(spritesText.substring(valueStart, valueEnd));
            /* 	Offset Y. */
            valueStart = spritesText.indexOf("fy=\"", valueEnd) + 4;
            valueEnd = spritesText.indexOf("\"", valueStart);
            fy = Integer.parseInt(spritesText.substring(valueStart, valueEnd));

            /* Add to glyphs. */
            if (width == 0 || height == 0)
            {
                // Zero-width or zero-height sprites get no entry, so their character counts as
                // missing and advances by spaceWidth.
                continue;
            }

            Glyph glyph = new Glyph();
            // Every glyph is a region of the one texture; fx becomes the pen advance and fy the
            // vertical offset.
            glyph.region = GameImage.cloneRegion(texture, regionX, regionY, width, height);
            glyph.advance = fx;
            glyph.yOffset = fy;
            glyphs.put(glyphName, glyph);
        }
        
        // fall back to the "0" glyph when the font has no "o"
        try {
        	   // If neither "o" nor "0" exists, the exception thrown inside the catch block leaves
        	   // the constructor.
        	   spaceWidth=((Glyph) glyphs.get("o")).region.getWidth();
        	lineHeight = ((Glyph) glyphs.get("o")).region.getHeight();
        	baseline = ((Glyph) glyphs.get("o")).yOffset;
        } catch (Exception e) {
        	 spaceWidth=((Glyph) glyphs.get("0")).region.getWidth();
         	lineHeight = ((Glyph) glyphs.get("0")).region.getHeight();
         	baseline = ((Glyph) glyphs.get("0")).yOffset;
        }
    }


    /**
     * Both set by the constructor; each draw method subtracts baseline from a glyph's yOffset.
     */
    public int lineHeight;
    public int baseline;

    /**
     * Characters with no glyph become null entries, which the draw loops treat as spaces.
     */
    private Glyph[] toGlyphs(final String text)
    {
        Glyph[] result = new Glyph[text.length()];

        for (int i = 0; i < text.length(); i++)
        {
        	result[i] =((Glyph) glyphs.get(String.valueOf(text.charAt(i))));
        	
        }
        return result;
    }

    /**
     * Missing characters count as spaceWidth and others as their advance, ignoring image width and
     * scale: with advance 10 for a and b, no space glyph and spaceWidth 12, "a b" measures 32.
     */
    public final int measureWidth(final String text)
    {
        int width = 0;

        for (int i = 0; i < text.length(); i++)
        {
            Glyph glyph = ((Glyph) glyphs.get(String.valueOf(text.charAt(i))));

            if (glyph == null)
            {
                width = width + spaceWidth;
                continue;
            }

            width = width + glyph.advance;
        }

        return width;
    }

    /**
     * Offsets and the vertical shift are multiplied by scale and truncated to int per glyph; at
     * scale 2 a glyph with yOffset 5 under baseline 10 lands at y - 10.
     */
    public final void drawScaled(String text,final PolygonSpriteBatch batch, float x, float y, float scale)
    {
        float offset = 0;
        Glyph []textGlyphs=toGlyphs(text);
        for (int i = 0; i < textGlyphs.length; i++)
        {
            if (textGlyphs[i] == null)
            {
                offset = offset + spaceWidth  * scale;
                continue;
            }

            GameImage.drawTinted(batch,textGlyphs[i].region, (int) (x + offset), (int) (y +textGlyphs[i].yOffset * scale - baseline  * scale), 255, 255, 255, 0.0f, 0.0f, scale, scale);
            offset = offset + textGlyphs[i].advance  * scale;
           
        }
    }

    /**
     * Unscaled variant with integer offsets; green and blue are passed to the tint next to a fixed
     * 255.
     */
    public final void drawTinted(String text,final PolygonSpriteBatch batch, int x, int y, int green, int blue)
    {
        int offset = 0;
        Glyph []textGlyphs=toGlyphs(text);
        for (int i = 0; i < textGlyphs.length; i++)
        {
            if (textGlyphs[i] == null)
            {
                offset = offset + spaceWidth;
                continue;
            }

            Glyph glyph = textGlyphs[i];
            GameImage.drawTinted(batch,glyph.region, (x + offset), (y + glyph.yOffset - baseline), 255, green, blue, 0.0f, 0.0f, 1.0f, 1.0f);
            offset = offset + textGlyphs[i].advance;
        }
    }

    /**
     * Untinted, unscaled drawing; x and y are truncated to int before the integer offsets are
     * added.
     */
    public final void drawText(String text,final PolygonSpriteBatch spriteBatch, float x, float y)
    {
        int offset = 0;
        Glyph []textGlyphs=toGlyphs(text);
        for (int i = 0; i < textGlyphs.length; i++)
        {
            if (textGlyphs[i] == null)
            {
                offset = offset + spaceWidth;
                continue;
            }

            Glyph glyph = textGlyphs[i];
            GameImage.drawImage(spriteBatch,glyph.region, (int)x + offset, (int)y + glyph.yOffset - baseline);
            offset = offset + textGlyphs[i].advance;
          
        }

    }
}
