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

    public KeyValueMap glyphs;
    public int spaceWidth;

    /**
     * Reads glyph records from filePath.sprites and cuts each glyph out of filePath.png; each
     * record needs name, x, y, w, h, fx and fy attributes.
     */
    public SpriteFont(final String filePath) throws java.io.IOException
    {
        glyphs = new KeyValueMap();
        int numSprites = 0;
        /* Load sprites file. */
         String fntData = FileLoader.loadText(filePath + ".sprites");
        /* Find how many sprites are in the sprites file. */
        int p = 0;

        // Searching from p+1 skips the match just found, so each tag is counted once.
        while (true)
        {
            p++;
            p = fntData.indexOf("<spr", p);

            if (p == -1)
            {
                break;
            }

            numSprites++;
        }

        /* Load glyph data. */
        int slashPos = 0;
    
        GameImage texture = new GameImage(filePath+".png");
        for (int i = 0; i < numSprites; i++)
        {
            String typeName;
            int curX, curY, width, height, fx, fy;
            int sIndex, eIndex;
            /* Name. */
            sIndex = fntData.indexOf("<spr name=\"", slashPos) + 11;
            // The name ends at the last quote before the following x=, so a name that is itself a
            // double quote comes out empty.
            eIndex = fntData.lastIndexOf('\"', fntData.indexOf("x=", sIndex));
            typeName = fntData.substring(sIndex, eIndex);
            /* X. */
            slashPos = sIndex;

            // An empty name stands for the double-quote glyph; a blank name is skipped, so space
            // falls back to spaceWidth.
            if (typeName.equals(""))
            {
                typeName = "\"";
            }
            else if(typeName.trim().equals(""))
            {
            	continue;
            }

            // Each later attribute is searched from the previous value's end, so they must appear
            // in the order x, y, w, h, fx, fy.
            sIndex = fntData.indexOf("x=\"", slashPos) + 3;
            eIndex = fntData.indexOf("\"", sIndex);
            curX = Integer.parseInt(fntData.substring(sIndex, eIndex));
            /* Y. */
            sIndex = fntData.indexOf("y=\"", eIndex) + 3;
            eIndex = fntData.indexOf("\"", sIndex);
            curY = Integer.parseInt(fntData.substring(sIndex, eIndex));
            /* Width. */
            sIndex = fntData.indexOf("w=\"", eIndex) + 3;
            eIndex = fntData.indexOf("\"", sIndex);
            width = Integer.parseInt(fntData.substring(sIndex, eIndex));
            /* Height. */
            sIndex = fntData.indexOf("h=\"", eIndex) + 3;
            eIndex = fntData.indexOf("\"", sIndex);
            height = Integer.parseInt(fntData.substring(sIndex, eIndex));
         
            /* 	Offset X. */
            sIndex = fntData.indexOf("fx=\"", eIndex) + 4;
            eIndex = fntData.indexOf("\"", sIndex);
            fx = Integer.parseInt(fntData.substring(sIndex, eIndex));
            /* 	Offset Y. */
            sIndex = fntData.indexOf("fy=\"", eIndex) + 4;
            eIndex = fntData.indexOf("\"", sIndex);
            fy = Integer.parseInt(fntData.substring(sIndex, eIndex));

            /* Add to glyphs. */
            if (width == 0 || height == 0)
            {
                continue;
            }

            Glyph g = new Glyph();
            g.region = GameImage.cloneRegion(texture, curX, curY, width, height);
            g.advance = fx;
            g.yOffset = fy;
            glyphs.put(typeName, g);
        }
        
        // fall back to the "0" glyph when the font has no "o"
        try {
        	   // spaceWidth, lineHeight and baseline all come from this one glyph's region size
        	   // and yOffset.
        	   spaceWidth=((Glyph) glyphs.get("o")).region.getWidth();
        	lineHeight = ((Glyph) glyphs.get("o")).region.getHeight();
        	baseline = ((Glyph) glyphs.get("o")).yOffset;
        } catch (Exception e) {
        	 spaceWidth=((Glyph) glyphs.get("0")).region.getWidth();
         	lineHeight = ((Glyph) glyphs.get("0")).region.getHeight();
         	baseline = ((Glyph) glyphs.get("0")).yOffset;
        }
    }


    public int lineHeight;
    public int baseline;

    /**
     * One entry per character; characters without a glyph stay null and every caller advances by
     * spaceWidth for them.
     */
    private Glyph[] toGlyphs(final String text)
    {
        Glyph[] ret = new Glyph[text.length()];

        for (int i = 0; i < text.length(); i++)
        {
        	Glyph rawRet=((Glyph) glyphs.get(String.valueOf(text.charAt(i))));
        	
        	ret[i] =rawRet;
        	
        }
        return ret;
    }

    /**
     * Sums advances, not region widths, with no scaling; multiply by the scale to match
     * drawScaled.
     */
    public final int measureWidth(final String text)
    {
        int ret = 0;

        for (int i = 0; i < text.length(); i++)
        {
            Glyph c = ((Glyph) glyphs.get(String.valueOf(text.charAt(i))));

            if (c == null)
            {
                ret = ret + spaceWidth;
                continue;
            }

            ret = ret + c.advance;
        }

        return ret;
    }

    /**
     * Offset builds up as a float and is truncated only per glyph, so rounding does not accumulate
     * across a long string.
     */
    public final void drawScaled(String text,final PolygonSpriteBatch batch, float x, float y, float scale)
    {
        float offset = 0;
        Glyph []glyphs=toGlyphs(text);
        for (int i = 0; i < glyphs.length; i++)
        {
            if (glyphs[i] == null)
            {
                offset = offset + spaceWidth  * scale;
                continue;
            }

            // Glyph y is yOffset minus baseline, both scaled: yOffset 12, baseline 10, scale 2
            // draws at y + 4.
            GameImage.drawTinted(batch,glyphs[i].region, (int) (x + offset), (int) (y +glyphs[i].yOffset * scale - baseline  * scale), 255, 255, 255, 0.0f, 0.0f, scale, scale);
            offset = offset + glyphs[i].advance  * scale;
           
        }
    }

    /**
     * Unscaled variant with integer offsets; red and green are passed to the tint next to a fixed
     * 255.
     */
    public final void drawTinted(String text,final PolygonSpriteBatch batch, int x, int y, int red, int green)
    {
        int offset = 0;
        Glyph []glyphs=toGlyphs(text);
        for (int i = 0; i < glyphs.length; i++)
        {
            if (glyphs[i] == null)
            {
                offset = offset + spaceWidth;
                continue;
            }

            Glyph curChar = glyphs[i];
            GameImage.drawTinted(batch,curChar.region, (x + offset), (y + curChar.yOffset - baseline), 255, red, green, 0.0f, 0.0f, 1.0f, 1.0f);
            offset = offset + glyphs[i].advance;
        }
    }

    /**
     * Same layout as drawTinted without tint; x and y are truncated before offsets are added.
     */
    public final void drawText(String text,final PolygonSpriteBatch spriteBatch, float x, float y)
    {
        int offset = 0;
        Glyph []glyphs=toGlyphs(text);
        for (int i = 0; i < glyphs.length; i++)
        {
            if (glyphs[i] == null)
            {
                offset = offset + spaceWidth;
                continue;
            }

            Glyph curChar = glyphs[i];
            GameImage.drawImage(spriteBatch,curChar.region, (int)x + offset, (int)y + curChar.yOffset - baseline);
            offset = offset + glyphs[i].advance;
          
        }

    }
}
