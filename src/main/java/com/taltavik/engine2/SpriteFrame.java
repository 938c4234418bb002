/*
 * Loads a sprite sheet as frames. A .sprites text file lists one "<spr" entry per frame, and a
 * .png with the same base name holds the pixels. A first pass counts the entries to size the
 * array. A second pass reads each entry's attributes and cuts a region from the single shared
 * texture, so every frame refers to the same image.
 */
package com.taltavik.engine2;

public final class SpriteFrame
{
    /**
     * Read from the fx and fy attributes, while originalWidth and originalHeight come from fw and
     * fh.
     */
    public int offsetX, offsetY;
    public int originalWidth;
    public int originalHeight;
    public GameImage region;

    public static SpriteFrame[] load(String path) throws java.io.IOException
    {
        int i = 0;
        String dataString = FileLoader.loadText(path + ".sprites");
        int count = 0;
        while (true)
        {
            i = dataString.indexOf("<spr", ++i);
            if (i == -1) break;
            ++count;
        }

        SpriteFrame frames[] = new SpriteFrame[count];

        GameImage texture = new GameImage(path + ".png");

        i = 0;
        int x, y, w, h;
        // Each attribute is found by searching forward from the previous one, so within an entry
        // the attributes must appear in the order x, y, w, h, fx, fy, fw, fh. For example, <spr
        // x="0" y="8" w="16" h="16" fx="1" fy="2" fw="18" fh="20"> gives a 16x16 region at 0,8,
        // offsets of 1 and 2, and an original size of 18 by 20.
        for (int frameIndex = 0; frameIndex < count; frameIndex++)
        {
            frames[frameIndex] = new SpriteFrame();
            i = dataString.indexOf("<spr", i);
            i = dataString.indexOf("x=\"", i) + 3;
            x = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));
            i = dataString.indexOf("y=\"", i) + 3;
            y = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));
            i = dataString.indexOf("w=\"", i) + 3;
            w = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));
            i = dataString.indexOf("h=\"", i) + 3;
            h = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));

            i = dataString.indexOf("fx=\"", i) + 4;
            frames[frameIndex].offsetX = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));
            i = dataString.indexOf("fy=\"", i) + 4;
            frames[frameIndex].offsetY = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));
            i = dataString.indexOf("fw=\"", i) + 4;
            frames[frameIndex].originalWidth = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));
            i = dataString.indexOf("fh=\"", i) + 4;
            frames[frameIndex].originalHeight = Integer.parseInt(dataString.substring(i, dataString.indexOf("\"", i)));

            frames[frameIndex].region = GameImage.cloneRegion(texture, x, y, w, h);
        }

        return frames;
    }

}
