/*
 * Shows the level-select screen: 30 tiles in a 2 by 3 grid per page, on five pages laid side by
 * side one screen width apart, with only the current page on screen. Pages change through the
 * forward and back buttons, key codes 101 and 102, and swipes. Each change saves every tile's x
 * and sets a scroll flag, and update then moves all tiles 6% of screen width per call until they
 * have travelled one full width. Tapping an unlocked tile stores its id in LevelData.currentLevel
 * and switches to view 2000.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.Point;
import com.taltavik.engine.SpriteFont;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.PlatformService;

import java.io.IOException;

public final class LevelSelectView
extends GameObject {
    /**
     * Counts from 1 and runs from 1 to pageCount.
     */
    private int currentPage = 1;
    /**
     * Pixels that every tile moves per update during a page scroll.
     */
    private final float scrollSpeed;
    /**
     * Read by registerTargets, which focuses tile 1 and then clears the flag.
     */
    boolean focusFirstTile = true;
    boolean focusBackOnLastPage;
    /**
     * Grid layout as percentages, passed to percentOfWidth and percentOfHeight: the first tile's
     * offset, then the gaps between tiles.
     */
    float gridStartX = 18.5f;
    float gridStartY = 24.2f;
    float gridSpacingX = 8.0f;
    float gridSpacingY = 4.0f;
    int gridRows;
    int gridColumns;
    /**
     * Page changes set these flags and update clears them when the scroll completes; while either
     * is set, further page changes are refused.
     */
    private boolean scrollingNext;
    private boolean scrollingPrev;
    /**
     * Stays false until a touch-down or key arrives in this view, and until then onTouchReleased
     * does nothing.
     */
    private boolean touchEnabled;
    private boolean swipeHandled;
    private GameImage forwardButtonImage;
    private GameImage backButtonImage;
    private GameImage backgroundImage;
    private GameImage titleImage;
    private SpriteFont pageFont;
    private Point backgroundPosition;
    private Point titlePosition;
    private Point backButtonPosition;
    private Point forwardButtonPosition;
    private int pageCount;
    LevelItem[] levelItems;
    /**
     * Each tile's x when the current scroll began, indexed like levelItems.
     */
    private float[] scrollStartX;

    public LevelSelectView() {
        
        // 6% of width: a 1280-wide screen moves 76.8 pixels per update, so a page takes 17
        // updates.
        this.scrollSpeed = com.taltavik.engine.GameManager.screenWidth * 0.06f;


        this.zOrder = 6000;
        this.gridRows = 2;
        this.gridColumns = 3;
        this.forwardButtonImage = new GameImage("level_select/forward-button.png");
        
        this.backButtonImage = new GameImage("level_select/back-button.png");
        
        this.backgroundImage = new GameImage("/levelSelectBG.png");
        
        this.titleImage = new GameImage("level_select/level_select_text.png");

        try {
            this.pageFont = new SpriteFont("font/level");
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Set before any LevelItem is built, because the LevelItem constructor reads the sizes of
        // starImage and levelSelectImage.
        LevelItem.starImage = new GameImage("level_select/start.png");
        
        LevelItem.lockedLevelImage = new GameImage("level_select/locked_level.png");
        
        LevelItem.levelSelectImage = new GameImage("level_select/level_select.png");
        
        LevelItem.emptyStarImage = new GameImage("level_select/level.png");
        
        this.backgroundPosition = new Point(0.0f, 0.0f);
        // The title is centred horizontally at 10% of screen height.
        this.titlePosition = new Point(LevelSelectView.percentOfWidth(50.0f) - this.titleImage.getWidth() / 2, LevelSelectView.percentOfHeight(10.0f) - this.titleImage.getHeight() / 2);
        this.backButtonPosition = new Point(0.0f, com.taltavik.engine.GameManager.screenHeight - this.backButtonImage.getHeight());
        this.forwardButtonPosition = new Point(com.taltavik.engine.GameManager.screenWidth - this.forwardButtonImage.getWidth(), com.taltavik.engine.GameManager.screenHeight - this.forwardButtonImage.getHeight());
        // The ceiling of 30 levels over the tiles per page: 30 / 6 gives 5 pages with no
        // remainder.
        this.pageCount = 30 % (this.gridRows * this.gridColumns) == 0 ? 30 / (this.gridRows * this.gridColumns) : 30 / (this.gridRows * this.gridColumns) + 1;
        this.levelItems = new LevelItem[30];
        this.scrollStartX = new float[this.levelItems.length];
        // On the first page the grid starts at 18.5% of width and 24.2% of height, which on 1280
        // by 720 is (236, 174).
        Point gridOrigin = new Point(LevelSelectView.percentOfWidth(this.gridStartX), LevelSelectView.percentOfHeight(this.gridStartY));
        Point pageOrigin = new Point(gridOrigin.x, gridOrigin.y);
        Point spacing = new Point(LevelSelectView.percentOfWidth(this.gridSpacingX), LevelSelectView.percentOfWidth(this.gridSpacingY));

        Log.logRaw("postOffsetY: " + this.gridSpacingY);


        int levelId = 1;
        byte itemIndex = 0;
        byte page = 0;
        while (page < this.pageCount) {

            byte row;
            // Each page is shifted one screen width right, so the second page starts at origin x +
            // screenWidth and stays off-screen until scrolled in.
            pageOrigin.x = gridOrigin.x + com.taltavik.engine.GameManager.screenWidth * page;
            row = 0;

            while ( row< this.gridRows) {
                for (int column=0; column < this.gridColumns; ++column) {

                    // The level's stored code decides the tile's lock state and stars inside
                    // LevelItem.
                    byte stars = LevelData.getStars((byte)levelId);
                    // Tiles are spaced by the locked image's size plus the gap and filled row by
                    // row, so tile index i holds level i + 1.
                    Point itemPosition = new Point(pageOrigin.x + column * (LevelItem.lockedLevelImage.getWidth() + spacing.x), pageOrigin.y + row * (LevelItem.lockedLevelImage.getHeight() + spacing.y));
                    this.levelItems[itemIndex] = new LevelItem(itemPosition, (byte)levelId, stars);
                    itemIndex= (byte)(itemIndex + 1);
                    ++levelId;
                    // After the 30th tile the constructor ends here: it sets up gesture tracking,
                    // registers the targets and focuses the first tile.
                    if (levelId > 30) {
                        PlatformService.createGestureTracker();
                        this.registerTargets();
                        this.focusFirstTile = true;
                        return;
                    }
                }
                ++row;
            }
            ++page;
        }
        PlatformService.createGestureTracker();
        this.registerTargets();
        this.focusFirstTile = true;
    }

    /**
     * Registers the tile and button bounds with SceneRenderer. Focus goes to the first tile only
     * while focusFirstTile is set.
     */
    private void registerTargets() {
        
        // Rebuilds SceneRenderer's target list from scratch, adding every tile along with the back
        // and forward buttons.
        SceneRenderer.clearTargets();
        int i = 0;
        while (i < this.levelItems.length) {
            this.levelItems[i].position.setSizeFrom(LevelItem.levelSelectImage);
            SceneRenderer.add(this.levelItems[i].position);
            this.backButtonPosition.setSizeFrom(this.backButtonImage);
            SceneRenderer.add(this.backButtonPosition);
            this.forwardButtonPosition.setSizeFrom(this.forwardButtonImage);
            SceneRenderer.add(this.forwardButtonPosition);

            ++i;
        }

        if (this.focusFirstTile) {
            SceneRenderer.focus(this.levelItems[0].position);
            this.focusFirstTile = false;
        }
    }

    @Override
    public final void update() {
        int i;

        // Each update moves every tile one step, and moveHorizontally carries its label and stars
        // along.
        if (scrollingNext) {
            for (i = 0; i < levelItems.length; i++) {

                this.levelItems[i].moveHorizontally(-scrollSpeed);
                // A tile finishes once it has travelled a full screen width from its saved start.
                // It is snapped to exactly start - screenWidth and its label and stars are
                // realigned. All tiles move equally, so they finish on the same update.
                if (this.scrollStartX[i] - this.levelItems[i].position.x >= com.taltavik.engine.GameManager.screenWidth) {
                    this.levelItems[i].position.x = (int) (this.scrollStartX[i] - com.taltavik.engine.GameManager.screenWidth);
                    this.levelItems[i].updatePositions();
                    this.scrollingNext = false;
                }
            }
        }

        if (scrollingPrev) {

            for (i = 0; i < levelItems.length; i++) {

                this.levelItems[i].moveHorizontally(scrollSpeed);
                // Mirrors the forward scroll and finishes at start + screenWidth.
                if (this.levelItems[i].position.x - this.scrollStartX[i] >= com.taltavik.engine.GameManager.screenWidth) {
                    this.levelItems[i].position.x = (int) ( com.taltavik.engine.GameManager.screenWidth + this.scrollStartX[i]);
                    this.levelItems[i].updatePositions();
                    this.scrollingPrev = false;
                }
            }
        }

        // On the last page the forward button is not drawn. focusBackOnLastPage moves focus to the back
        // button once after arriving from the page before.
        if (this.currentPage == this.pageCount) {
            // The forward button is not a target on the last page, in step with renderSprites,
            // which draws it only while currentPage < pageCount.
            SceneRenderer.targets.remove(this.forwardButtonPosition);

            if (this.focusBackOnLastPage) {
                SceneRenderer.focus(this.backButtonPosition);
                this.focusBackOnLastPage = false;
            }
        }

        // On the page before the last, the forward button becomes a target again and the flag is
        // armed, so arriving on the last page focuses back once.
        if (this.currentPage == this.pageCount - 1) {
            SceneRenderer.add(this.forwardButtonPosition);
            this.focusBackOnLastPage = true;

        }


    }

    @Override
    public final void renderSprites(PolygonSpriteBatch polygonSpriteBatch) {
        
        GameImage.drawImage(polygonSpriteBatch, this.backgroundImage, (int)this.backgroundPosition.x, (int)this.backgroundPosition.y);
        
        GameImage.drawImage(polygonSpriteBatch, this.titleImage, (int)this.titlePosition.x, (int)this.titlePosition.y);


        for (int i = 0; i < this.levelItems.length; i++) {
            LevelItem levelItem = this.levelItems[i];
            // Tiles entirely left or right of the screen are skipped, which leaves out the other
            // pages.
            if (levelItem.position.x + LevelItem.levelSelectImage.getWidth() < 0.0f) continue;
            if (levelItem.position.x > com.taltavik.engine.GameManager.screenWidth) continue;
            if (levelItem.locked) {
                
                GameImage.drawImage( polygonSpriteBatch, LevelItem.lockedLevelImage,  (int)levelItem.position.x, (int)levelItem.position.y);
            } else {
                
                GameImage.drawImage(polygonSpriteBatch, LevelItem.levelSelectImage,  (int)levelItem.position.x, (int)levelItem.position.y);
                
                LevelItem.levelFont.drawTinted( levelItem.levelText, polygonSpriteBatch, (int)levelItem.textPosition.x, (int)levelItem.textPosition.y,255, 255);
                // Codes 1 to 3 and 5 show three slots, with earned ones filled and the rest empty,
                // while code 4 shows none. Two stars draw slots 0 and 1 with starImage and slot 2
                // with emptyStarImage.
                if (levelItem.hasStars) {
                    int j=0;
                    for (; j < levelItem.starCount; j++) {

                        
                        GameImage.drawImage(polygonSpriteBatch, LevelItem.starImage, (int) levelItem.starPositions[j].x, (int) levelItem.starPositions[j].y);
                    }


                    int k = levelItem.starCount;
                    for (; k < 3; k++) {

                        GameImage.drawImage(polygonSpriteBatch, LevelItem.emptyStarImage, (int) levelItem.starPositions[k].x, (int) levelItem.starPositions[k].y);

                    }


                }
            }
        }


        GameImage.drawImage(polygonSpriteBatch, this.backButtonImage, (int)this.backButtonPosition.x, (int)this.backButtonPosition.y);
        if (this.currentPage < this.pageCount) {
            
            GameImage.drawImage(polygonSpriteBatch, this.forwardButtonImage, (int)this.forwardButtonPosition.x, (int)this.forwardButtonPosition.y);
        }
        
        // Draws a page label such as "2 / 5", centred at 95% of screen height minus one line
        // height.
        this.pageFont.drawTinted(this.currentPage + " / " + this.pageCount,polygonSpriteBatch,com.taltavik.engine.GameManager.screenWidth / 2 - this.pageFont.measureWidth(this.currentPage + " / " + this.pageCount) / 2,LevelSelectView.percentOfHeight(95.0f) - this.pageFont.lineHeight, 255, 255);
        
    }

    @Override
    public final void onKey(int keyCode) {
        this.touchEnabled = true;
        // Key 102 moves forward and 101 moves back; any key also turns on touch handling.
        if (keyCode == 102) {
            this.goToNextPage();
        } else if (keyCode == 101) {
            this.goToPreviousPage();
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
    }

    @Override
    public final void onTouch(int x, int y) {
        this.touchEnabled = true;
    }

    private void goToNextPage() {
        // Refused while scrolling so scrollStartX is not overwritten mid-animation.
        if (!this.scrollingNext && !this.scrollingPrev && this.currentPage < this.pageCount) {
            if (MainMenuScreen.soundOn) {
                GameManager.playClickSound();
            }
            // The start positions are saved before the page number changes, and the tiles
            // themselves only move in update.
            this.saveScrollStarts();
            ++this.currentPage;
            this.scrollingNext = true;
        }
    }

    private void goToPreviousPage() {
        if (!this.scrollingPrev && !this.scrollingNext) {
            if (MainMenuScreen.soundOn) {
                GameManager.playClickSound();
            }
            // On page 1, back leaves for the main menu instead of scrolling.
            if (this.currentPage == 1) {
                GameManager.changeView(1000);
            } else {
                this.saveScrollStarts();
                this.scrollingPrev = true;
                --this.currentPage;
            }
        }
    }

    private void saveScrollStarts() {
        
        int i = 0;
        while (i < this.levelItems.length) {
            // These start values let update detect when each tile has moved one full screen width.
            this.scrollStartX[i] = this.levelItems[i].position.x;
            
            ++i;
        }
    }

    /**
     * A release is handled as a tap at (x, y). Back is tested first, then forward, then tiles; locked
     * tiles are ignored and the first hit wins.
     */
    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {
        
        if (!this.touchEnabled) {
            return;
        }
        
        // A swipe already handled this gesture
        if (this.swipeHandled) {
            
            this.swipeHandled = false;
            
            return;
        }
        


        // The bounds are strict, so a touch exactly on an edge misses.
        if (x > this.backButtonPosition.x && y > this.backButtonPosition.y && x < this.backButtonPosition.x + this.backButtonImage.getWidth() && y < this.backButtonPosition.y + this.backButtonImage.getHeight()) {
            
            
            this.goToPreviousPage();
            
            return;
        }
        if (x > this.forwardButtonPosition.x && y > this.forwardButtonPosition.y && x < this.forwardButtonPosition.x + this.forwardButtonImage.getWidth() && y < this.forwardButtonPosition.y + this.forwardButtonImage.getHeight()) {
            
            
            this.goToNextPage();
            
            return;
        }
        
        int i = 0;
        while (i < this.levelItems.length) {
            
            // Locked tiles fail this test, so a tap on one falls through and does nothing.
            if (x > this.levelItems[i].position.x && y > this.levelItems[i].position.y && x < this.levelItems[i].position.x + LevelItem.levelSelectImage.getWidth() && y < this.levelItems[i].position.y + LevelItem.levelSelectImage.getHeight() && !this.levelItems[i].locked) {
                
                byte levelId = this.levelItems[i].levelId;

                Log.logRaw("");
                
                if (MainMenuScreen.soundOn) {
                    
                    GameManager.playClickSound();
                }
                
                // Stored in LevelData, whose getLevelFile and background lookups use currentLevel.
                LevelData.currentLevel = levelId;
                
                GameManager.changeView(2000);
                
                // The break is needed because changeView has already called destroy, which sets
                // levelItems to null.
                break;
            }
            
            ++i;
        }
        
    }

    @Override
    public final void onTouchDragged(int x, int y) {
    }

    @Override
    public final void onBack() {
        // onBack acts as back: previous page, or the menu from page 1.
        this.goToPreviousPage();
    }

    @Override
    public final void onPause() {
        // Here pausing also requires loaded assets.
        if (GameManager.assetsLoaded && GameManager.menuMusic != null) {
            GameManager.menuMusic.pause();
        }
    }

    @Override
    public final void onResume() {
        if (!GameManager.assetsLoaded || GameManager.menuMusic == null) {
            return;
        }
        GameManager.menuMusic.ensurePlaying();
    }

    @Override
    public final void destroy() {
        int i = 0;
        // The loop clears each tile's points and text. On passing the end it drops the arrays, the
        // static LevelItem images and font, and this view's images, and releases the gesture
        // tracker created in the constructor.
        do {
            if (i >= this.levelItems.length) {
                this.levelItems = null;
                LevelItem.lockedLevelImage = null;
                LevelItem.levelSelectImage = null;
                LevelItem.starImage = null;
                LevelItem.emptyStarImage = null;
                LevelItem.levelFont = null;
                PlatformService.releaseGestureTracker();
                this.forwardButtonImage = null;
                this.backButtonImage = null;
                this.backgroundImage = null;
                this.titleImage = null;
                this.backgroundPosition = null;
                this.titlePosition = null;
                this.backButtonPosition = null;
                this.forwardButtonPosition = null;
                this.pageFont = null;
                return;
            
            }
            
            LevelItem levelItem = this.levelItems[i];
            levelItem.textPosition = null;
            levelItem.position = null;
            levelItem.starPositions = null;
            levelItem.levelText = null;
            
            ++i;
        } while (true);
    }

    public static int percentOfWidth(float percent) {
        // Truncates toward zero: 18.5% of 1280 is 236.8, returned as 236.
        return (int)(com.taltavik.engine.GameManager.screenWidth * percent / 100.0f);
    }

    public static int percentOfHeight(float percent) {
        // Applies the same truncation against screen height.
        return (int)(com.taltavik.engine.GameManager.screenHeight * percent / 100.0f);
    }

    /**
     * Swipe handler: 118 pages forward and 119 back. swipeHandled makes the next onTouchReleased of the
     * same gesture do nothing.
     */
    @Override
    public final void onSwipe(int direction) {
        
        Log.logRaw("handleSwipe direction " + direction);
        // Set for every direction, so even a swipe with another code swallows the next release.
        this.swipeHandled = true;
        if (direction == 118) {
            
            this.goToNextPage();
            
        } else if (direction == 119) {
            
            this.goToPreviousPage();
            
        }
        
    }

    @Override
    public final void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
    }
}
