/*
 * Keeps the game's shared state in statics and forwards the frame loop, drawing and input to the
 * current canvas, a GameObject whose children are drawn after it. update ticks the children from
 * last to first and ticks the canvas itself only while it has none; paint and paintGUI draw the
 * canvas and then each child in list order. Key, touch and back events go to the last child when
 * there is one, otherwise to the canvas, and most handlers log and report their own exceptions
 * instead of throwing. Key presses and touches also feed recordKeyCode, which builds and stores an
 * id once.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine2.GameApplication;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.PreferencesStore;
import com.taltavik.gameplay.SceneRenderer;

/*
 * Central game manager. All the update and draw operations are delegated to the current canvas
 */
public final class GameManager
{

    /**
     * Set by the constructor; setPointer writes through it, so a GameManager must exist before
     * pointer updates arrive.
     */
    public static GameManager instance = null;
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static boolean debugEnabled = false;
    public static int targetFps;
    public static CameraSetup viewports;
    public static int activeView;

    /**
     * volatile, so a canvas assigned from another thread is visible to the loop that calls update
     * and paint.
     */
    public static volatile GameObject currentCanvas = null;
    /**
     * Stored cursor position; Enter and key code 108 turn it into a press and release, and
     * setPointer writes its coordinates.
     */
    public Point pointer;


    /*
     * UUID related members
     */
    public static boolean uuidReady = false;
    public static String keyBuffer;
    public static String uuid;
    public static boolean touchMode = true;

    /**
     * Restores the statics for a fresh start; activeView is left as it was, and setPointer needs
     * a new instance afterwards.
     */
    public static void reset()
    {
        instance = null;
        GameManager.screenHeight = 0;
        GameManager.screenWidth = 0;
        GameManager.debugEnabled = false;
        GameManager.targetFps = 1;
        GameManager.viewports = null;
        GameManager.currentCanvas = null;
        GameManager.uuidReady = false;
        GameManager.keyBuffer = "";
        GameManager.uuid = "";
        GameManager.touchMode = true;
    }

    /**
     * Fixes the screen at 800 by 480, reads any stored id and builds CameraSetup from
     * GameApplication's sprite batch, so GameApplication.instance must exist first; a failure is
     * logged and reported, leaving the later fields unset.
     */
    public GameManager()
    {
        try
        {
            instance = this;
            GameManager.screenWidth = 800;
            GameManager.screenHeight = 480;
            GameManager.targetFps = 99;
            GameManager.debugEnabled = PlatformService.isSupported();
            GameManager.uuid = PreferencesStore.readValue("UUID");
            // A stored value marks the id as ready, which stops recordKeyCode from collecting
            // input until reset.
            GameManager.uuidReady = GameManager.uuid != null;
            GameManager.activeView = -1;
            GameManager.viewports = new CameraSetup(GameApplication.instance.spriteBatch);
         
           
        }
        catch (Exception e)
        {
            Log.logException("GameManager->constructor", e);
            PlatformService.reportError("GameManager->constructor",e);
        }

    }

    /**
     * The canvas's own update runs only while it has no children, so an open child suspends canvas
     * logic but not SceneRenderer.update, which runs on every tick with a canvas set.
     */
    public static void update()
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
                // Counting down means a child that removes itself during update does not shift the
                // indices still to visit; with three children the order is 2, 1, 0.
                for (int i = GameManager.currentCanvas.children.items.size() - 1; i >= 0; i--)
                {
                    GameManager.currentCanvas.children.get(i).update();
                }

                if (GameManager.currentCanvas.children.items.size() <= 0)
                {
                    GameManager.currentCanvas.update();
                }
                SceneRenderer.update();            
            }
        }
        catch (Exception e)
        {
            Log.logException("GameManager->update", e);
            PlatformService.reportError("GameManager->update",e);
        }
    }

    /**
     * Canvas sprites are drawn first, then each child's in list order, so later children draw over
     * earlier ones; without a canvas the screen is cleared and a waiting message is shown.
     */
    public static void paint(final PolygonSpriteBatch spriteBatch)
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
            	GameManager.currentCanvas.renderSprites(spriteBatch);
                // Checked again because renderSprites could clear currentCanvas, and the child
                // loop would then fail on null.
                if (GameManager.currentCanvas != null)
                {
                    for (int i = 0; i < GameManager.currentCanvas.children.items.size(); i++)
                    {
                        currentCanvas.children.get(i).renderSprites(spriteBatch);
                    }
                }
            }
            else
            {
                Log.log("Game.paint:->currentCanvas null", (short) 1);
                Color2 color=Caches.BLACK;
                // Color2 keeps 0–255 channels while glClearColor takes 0–1 floats, hence the
                // division: 255 becomes 1.0f.
                Gdx.gl.glClearColor(color.red/255.0f,color.green/255.0f, color.blue/255.0f, color.alpha/255.0f);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                // Centres the message: with screenWidth 800 and a text width of 120, x is 400 - 60
                // = 340 and y is 240.
                GameImage.drawText(spriteBatch,"Please wait", (GameManager.screenWidth / 2 - GameImage.font.measureWidth("Please wait") / 2), GameManager.screenHeight / 2, 255,255);
            }
        }
        catch (Exception e)
        {
            Log.logException("GameManager->paint", e);
            PlatformService.reportError("GameManager->paint",e);
        }
    }

    /**
     * Uses renderFront in the same canvas-then-children order as paint, with
     * SceneRenderer.drawSelection drawn after all of them.
     */
    public static void paintGUI(final PolygonSpriteBatch spriteBatch)
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
                GameManager.currentCanvas.renderFront(spriteBatch);
                if (GameManager.currentCanvas != null)
                {
                    for (int i = 0; i < GameManager.currentCanvas.children.items.size(); i++)
                    {
                        currentCanvas.children.get(i).renderFront(spriteBatch);
                    }
                }
                
              
                SceneRenderer.drawSelection(spriteBatch);
            }
            else
            {
                Log.log("Game.paintGUI:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log.logException("GameManager->paintGUI", e);
            PlatformService.reportError("GameManager->paintGUI",e);
        }
    }

    public static void pause()
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
                // Pausing forwards only to the canvas's onPause.
                GameManager.currentCanvas.onPause();
            }
            else
            {
                Log.log("Game.pause:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log.logException("GameManager->pause", e);
            PlatformService.reportError("GameManager->pause",e);
        }
    }

    public static void resume()
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
                // Resuming forwards only to the canvas's onResume.
                GameManager.currentCanvas.onResume();
            }
            else
            {
                Log.log("Game.resume:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log.logException("GameManager->resume", e);
            PlatformService.reportError("GameManager->resume",e);
        }
    }

    /**
     * After routing the key to the last child or the canvas, enables SceneRenderer, turns Enter
     * and 108 into a press and sends delete or F1 to onBack; recordKeyCode runs even with no
     * canvas set.
     */
    public final void keyPressed(final int keyCode)
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
            	if(currentCanvas.children.items.size()>0)
            	{
            		// The body runs once and breaks, so only the last child in the list receives
            		// the key whatever i is.
            		for (int i = GameManager.currentCanvas.children.items.size() - 1; i >= 0; i--)
                    {
            			currentCanvas.children.get(currentCanvas.children.items.size() - 1).onKey(keyCode);
            			break;
                    }
            	}
            	else{
            		currentCanvas.onKey(keyCode);
            	}
            	
            	SceneRenderer.enable();
            	
            	switch (keyCode)
                {
                    // These press at the stored pointer position, so pointer must be set before
                    // such keys arrive.
                    case Input.Keys.ENTER:
                    case 108:
                    {
                    	pointerPressed((int) pointer.x, (int) pointer.y);
                        break;
                    }
                }
            	
                // Keys 67 and 131 take the same onBack path as onBackKey.
                if ((keyCode == Input.Keys.DEL) || (keyCode == Input.Keys.F1))
                {
                	
                	if(currentCanvas.children.items.size()>0)
                	{
                		for (int i = GameManager.currentCanvas.children.items.size() - 1; i >= 0; i--)
                        {
                			currentCanvas.children.get(currentCanvas.children.items.size() - 1).onBack();
                			break;
                        }
                	}
                	else{
                		currentCanvas.onBack();
                	}
                	
                }
            }
            // Passing the code twice appends it twice: key 66 adds "6666" to keyBuffer.
            GameManager.recordKeyCode(keyCode, keyCode);
        }
        catch (Exception e)
        {
            Log.logException("GameManager->keyPressed", e);
            PlatformService.reportError("GameManager->keyPressed",e);
        }
    }

    /**
     * Routes the release the way keyPressed routes the press, then passes the code to
     * SceneRenderer.handleKey.
     */
    public final void keyReleased(final int keyCode)
    {
        try
        {
			if (GameManager.currentCanvas != null)
            {
				if(currentCanvas.children.items.size()>0)
            	{
            		for (int i = GameManager.currentCanvas.children.items.size() - 1; i >= 0; i--)
                    {
            			currentCanvas.children.get(currentCanvas.children.items.size() - 1).onKeyReleased(keyCode);
            			break;
                    }
            	}
            	else{
            		currentCanvas.onKeyReleased(keyCode);
            	}
            }

            // Checked again since onKeyReleased could clear currentCanvas before SceneRenderer and
            // the pointer release run.
            if (GameManager.currentCanvas != null)
            {
            	SceneRenderer.handleKey(keyCode);
            	
                // Releasing 66 or 108 ends the tap started in keyPressed, with pointer id 0.
                switch (keyCode)
                {
                    case Input.Keys.ENTER:
                    case 108:
                    {
                        pointerReleased(0, (int) pointer.x, (int) pointer.y);
                        break;
                    }
                }
            }
            
        }
        catch (Exception e)
        {
            Log.logException("GameManager->keyReleased", e);
            PlatformService.reportError("GameManager->keyReleased",e);
        }
    }

    public static void pointerDragged(final int x, final int y)
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
            	// Drags reach only the canvas, never its children, through onTouchDragged.
            	GameManager.currentCanvas.onTouchDragged(x, y);
            }
            else
            {
                Log.log("Game.pointerDragged:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log.logException("GameManager->pointerDragged", e);
            PlatformService.reportError("GameManager->pointerDragged",e);
        }
    }

    /**
     * Touches follow the same last-child-or-canvas rule as keys, and the coordinates are recorded
     * whether or not a canvas exists.
     */
    public static void pointerPressed(final int x, final int y)
    {
        try
        {
            if (GameManager.currentCanvas != null)
            {
            	if(currentCanvas.children.items.size()>0)
            	{
            		for (int i = GameManager.currentCanvas.children.items.size() - 1; i >= 0; i--)
                    {
            			currentCanvas.children.get(currentCanvas.children.items.size() - 1).onTouch(x, y);
            			break;
                    }
            	}
            	else{
            		currentCanvas.onTouch(x, y);
            	}
                
            }
            // A press at (120, 45) appends "12045" to keyBuffer.
            GameManager.recordKeyCode(x, y);
        }
        catch (Exception e)
        {
            Log.logException("GameManager->pointerPressed", e);
            PlatformService.reportError("GameManager->pointerPressed",e);
        }
    }

    public static void pointerReleased(final int pointerId, final int x, final int y)
    {
        try
        {
        	if(currentCanvas!=null)
        	{
        		if(currentCanvas.children.items.size()>0)
            	{
            		for (int i = GameManager.currentCanvas.children.items.size() - 1; i >= 0; i--)
                    {
            			// Releases are routed to onTouchReleased, to the last child if any exist, otherwise
            			// to the canvas.
            			currentCanvas.children.get(currentCanvas.children.items.size() - 1).onTouchReleased(pointerId, x, y);
            			break;
                    }
            	}
            	else{
            		currentCanvas.onTouchReleased(pointerId, x, y);
            	}
                
        	}
            
        }
        catch (Exception e)
        {
            Log.logException("GameManager->pointerReleased", e);
            PlatformService.reportError("GameManager->pointerReleased",e);
        }
    }

	
    /**
     * Unlike the other forwarders this has no try block, so exceptions from handleMessage reach
     * the caller.
     */
    public static void sendMessage(String message)
    {
		if (GameManager.currentCanvas != null)
		{
			GameManager.currentCanvas.handleMessage(message);
		}
		else
		{
			Log.logRaw("Game.onBackKey:->currentCanvas null");
		}
    }
  public static void handleSwipe(int direction)
  {
  	try
      {
          if (GameManager.currentCanvas != null)
          {
          	GameManager.currentCanvas.onSwipe(direction);
          }
          else
          {
              Log.log("Game.handleSwipe:->currentCanvas null", (short) 1);
          }
      }
      catch (Exception e)
      {
          Log.logException("GameManager->handleSwipe", e);
          PlatformService.reportError("GameManager->handleSwipe",e);
      }
  }
  /**
   * Uses the same last-child-or-canvas routing as keyPressed but records no input.
   */
  public static void onBackKey()
  {
      try
      {
          if (GameManager.currentCanvas != null)
          {
          	if(currentCanvas.children.items.size()>0)
          	{
          		for (int i = GameManager.currentCanvas.children.items.size() - 1; i >= 0; i--)
                  {
          			currentCanvas.children.get(currentCanvas.children.items.size() - 1).onBack();
          			break;
                  }
          	}
          	else{
          		if(GameManager.currentCanvas!=null)currentCanvas.onBack();
          	}
          	
          }
          else
          {
              Log.log("Game.onBackKey:->currentCanvas null", (short) 1);
          }
      }
      catch (Exception e)
      {
          Log.logException("GameManager->onBackKey", e);
          PlatformService.reportError("GameManager->onBackKey",e);
      }
  }

    /**
     * While no id exists, appends both numbers as decimal text; once keyBuffer passes 13
     * characters it is signed by PlatformService.signString, marked ready and saved under "UUID",
     * after which calls do nothing. Example: presses at (120, 45) and (300, 200) make
     * "12045300200", 11 characters, and a following key 66 makes 15, which triggers the signing.
     */
    public static void recordKeyCode(final int x, final int y)
    {
        if (!GameManager.uuidReady)
        {
            GameManager.keyBuffer = GameManager.keyBuffer + x + y;
        }

        if (!GameManager.uuidReady && (GameManager.keyBuffer.length() > 13))
        {
            GameManager.uuid = PlatformService.signString(GameManager.keyBuffer);
            GameManager.uuidReady = true;
            PreferencesStore.saveValue("UUID", GameManager.uuid);
        }
    }

    /**
     * Casting truncates toward zero, so (12.9, 7.2) is stored as (12, 7); instance and its pointer
     * must be non-null.
     */
    public static void setPointer(final float x, final float y)
    {
        instance.pointer.x = (int) x;
        instance.pointer.y = (int) y;
    }

}
