/*
 * Draws a background image that scrolls horizontally: scroll adds a speed to scrollOffset, and
 * draw places the image at -scrollOffset along the bottom of the screen, adding a second copy at
 * its right edge when the first no longer covers the screen width.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;

/**
 *  Used for modeling and controlling a
 *  horizontally-scrolling background.
 */
public final class ScrollingBackground
{

    public int width;
    public int height;
    public GameImage texture;
    int drawY=0;
    public String path;
    public int scrollOffset;
    public int scrollSpeed;

    public ScrollingBackground(String filePath)
    {
        this.loadTexture(filePath);
        scrollOffset = 0;
        scrollSpeed = 0; //Set the scrolling speed
        // Aligns the image bottom with the screen bottom: screenHeight 480 and an image 600 tall
        // give drawY -120, so GameManager.screenHeight must be set first.
        drawY=GameManager.screenHeight-texture.getHeight();
    }

    public final void loadTexture(String filePath)
    {
        Log.logRaw("loading Background  "+filePath);
        path = filePath;
        texture=new GameImage(path);
        width = texture.getWidth();
        height = texture.getHeight();
       
    }

    public final void scroll(int speed)
    {
        scrollOffset = scrollOffset + speed;
       
    }

    public final void draw(final PolygonSpriteBatch spriteBatch)
    {
    	
        if (texture != null)
        {
        	 // scroll never wraps by itself; draw resets the offset once it reaches width, so
        	 // width 1000 and offset 1000 draw at x 0.
        	 if (scrollOffset>=width)
             {
        		 scrollOffset=0;
            	 GameImage.drawImage( spriteBatch,texture,scrollOffset,drawY);
             }
            else if ((width - scrollOffset)<GameManager.screenWidth)
            {
            	// draw a second copy to fill the gap on the right
            	GameImage.drawImage( spriteBatch,texture,-scrollOffset,drawY);
            	// With width 1000 and offset 300, 700 is under 800, so copies go at x -300 and x
            	// 700.
            	GameImage.drawImage( spriteBatch,texture,width-scrollOffset,drawY);
            }
            
            
          else{
        	  GameImage.drawImage( spriteBatch,texture,-scrollOffset,drawY);
              
        }
        }
    }
}
