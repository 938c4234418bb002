/*
 * A credits roll that draws two parallel columns of centred, upper-cased text lines over a centred
 * background and moves them by one scroll offset. update lowers scrollY each frame unless a touch
 * has paused it, and wraps it back to the screen height once the roll has passed. Touch and drag
 * events let the player pause and push the roll by hand. A hit on the back button area, key code
 * 101, or the back action switches to view 1000. Pause and resume stop and restart the shared menu
 * music.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.Point;
import com.taltavik.engine.SpriteFont;
import com.taltavik.engine2.GameImage;
import com.taltavik.riextensions.utilities.DeviceUtility;

import java.io.IOException;

public final class CreditsScreen extends GameObject {
    int lastTouchX;
    int lastTouchY;
    int currentY;
    int rowSpacing = 1;
    /**
     * Offset added to the y of every row; row i of either column sits at
     * headingFont.lineHeight*3/2*i + scrollY.
     */
    int scrollY = 0;
    int scrollSpeed = 1;
    /**
     * Set by any touch and cleared on release; while true, update leaves scrollY unchanged.
     */
    boolean scrollPaused = false;
    int touchFrames = 0;
    GameImage backButtonImage;
    GameImage backgroundImage;
    Point backButtonPosition;
    SpriteFont headingFont;
    SpriteFont detailFont;
    private String[][] headingLines;
    private String[][] detailLines;

    public CreditsScreen() {
        this.rowSpacing = 2;
        // The roll starts one full screen height from zero, so it begins off the visible area and
        // scrolls in.
        this.scrollY = com.taltavik.engine.GameManager.screenHeight;
        this.zOrder = 4000;
        this.backButtonImage = new GameImage("level_select/back-button.png");
        this.backgroundImage = new GameImage("/background.png");
        // The point shares the y at which renderSprites draws the back button, the image's height
        // above the screen's bottom edge.
        this.backButtonPosition = new Point(0.0F, com.taltavik.engine.GameManager.screenHeight - backButtonImage.getHeight());
        // The unqualified GameManager resolves to the gameplay package's class, while screen sizes
        // come from the engine's GameManager.
        this.headingFont = GameManager.menuFont;
        // If the font fails to load, the stack trace is printed and construction goes on with
        // detailFont left null.
        try {
            this.detailFont = new SpriteFont("font/heading_about");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The renderer's targets are cleared and reset before the back button's point is added and
        // focused, so it is registered after the clear.
        SceneRenderer.clearTargets();
        SceneRenderer.reset();

        // The point takes the image's size before it is handed to the renderer.
        this.backButtonPosition.setSizeFrom(backButtonImage);

        SceneRenderer.add(backButtonPosition);
        SceneRenderer.focus(backButtonPosition);

        // Each row is a one-element array read as [i][0]. Row i here is drawn at the same y as row
        // i of detailLines, so blank entries in one column leave room for text in the other;
        // adding a line to one column needs a matching blank in the other to keep the pairs
        // aligned.
        headingLines = new String[][]{
                {"UNICORN RUN"},
                {""},
                {""},
                {""},
                {"Copyright 2019"},
                {"Example Studio"},
                {""},
                {""},
                {"Info and Support"},
                {""},
                {""},
                {""},
                {"Privacy Policy"},
                {""},
                {""},
                {"Disclaimer"},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {"Credits"},
                {""},
                {"Project Lead"},
                {""},
                {""},
                {"Programmer"},
                {""},
                {""},
                {""},
                {"Artist"},
                {""},
                {""},
                {""},
                {""},
                {"Level Design"},
                {""},
                {""},
                {"Animation"},
                {""},
                {""},
                {"Quality Assurance"},
                {""},
                {""},
                {""},
                {"Like us on Facebook"},
                {"facebook.com/ExampleStudio"},
                {""},
                {""},
                {"Thanks for playing!"}
        };
        // Falls back to "1.0" when the version lookup throws anything, errors included, since the
        // catch takes every Throwable.
        String versionName = "1.0";
        try {
            versionName = DeviceUtility.getVersionName();
        } catch (Throwable ignored) {
        }
        // Built after headingLines so that its row indexes line up with the heading rows described
        // there.
        detailLines = new String[][] {
                {""},
                {""},
                {"Version " + versionName},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {"www.studio.example"},
                {"support@studio.example"},

                {""},
                {""},
                {"www.studio.example/privacy"},
                {""},
                {""},
                {"This software is provided without"},
                {"warranty of any kind. Developer"},
                {"will not be liable to any damages or"},
                {"loss relating to your use of this"},
                {"software. Visit www.studio.example"},
                {"for more details."},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {"Alex Morgan"},
                {""},
                {""},
                {"Priya Nair"},
                {"Alex Morgan"},
                {""},
                {""},
                {"Rahul Verma"},
                {"Sam Carter"},
                {"Nina Patel"},
                {""},
                {""},
                {"Kiran J Rao"},
                {""},
                {""},
                {"Sam Carter"},
                {""},
                {""},
                {"Omar Hale"},
                {"Sam Carter"}
        };
    }

    @Override
    public final void update() {
        if (!scrollPaused) {
            // The roll moves by scrollSpeed on every update call, so a speed of 1 shifts it one
            // unit per frame.
            this.scrollY -= this.scrollSpeed;
        }
        // Wrap back to the bottom once every line has scrolled past the top
        if (this.scrollY <=-((headingLines.length+detailLines.length)*2/2*headingFont.lineHeight)) {
            // The *2/2 cancels, so the threshold is the total row count times lineHeight; with 100
            // rows and lineHeight 20, scrollY resets here once it falls to -2000.
            this.scrollY = com.taltavik.engine.GameManager.screenHeight;
        }
    }

    @Override
    public final void renderSprites(PolygonSpriteBatch spriteBatch) {
        // Centring uses integer halves; with screenWidth 800 and a 1000-wide background, x = 400 -
        // 500 = -100.
        GameImage.drawImage(spriteBatch,backgroundImage, com.taltavik.engine.GameManager.screenWidth/2-backgroundImage.getWidth()/2, com.taltavik.engine.GameManager.screenHeight/2-backgroundImage.getHeight()/2);

        for (int i = 0; i < headingLines.length; i++) {
            if (headingLines == null)
                return;
            // With lineHeight 20, the pitch is 20*3/2 = 30, so row 4 at scrollY 100 lands at y =
            // 220.
            currentY = headingFont.lineHeight * 3/2 * i + scrollY;
            // The width is measured on the upper-cased text, the same string that is drawn, so the
            // centring matches what appears.
            headingFont.drawTinted(headingLines[i][0].toUpperCase(), spriteBatch, com.taltavik.engine.GameManager.screenWidth / 2-(headingFont.measureWidth(headingLines[i][0].toUpperCase())/2), currentY, 255, 255);
        }
        for (int i = 0; i < detailLines.length; i++) {
            if (detailLines == null)
                return;
            // The pitch uses headingFont's line height, not detailFont's, which keeps each detail
            // row on the same y as the heading row with the same index.
            int lineY = headingFont.lineHeight * 3/2 * i + scrollY;
            detailFont.drawTinted(detailLines[i][0].toUpperCase(), spriteBatch, com.taltavik.engine.GameManager.screenWidth / 2-(detailFont.measureWidth(detailLines[i][0].toUpperCase())/2), lineY, 255, 255);
        }
        // Drawn after both text columns, so the button sits above any text that scrolls behind it.
        GameImage.drawImage(spriteBatch,backButtonImage, 0, com.taltavik.engine.GameManager.screenHeight - backButtonImage.getHeight());
    }

    @Override
    public final void renderFront(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public final void onKey(int keyCode) {
        // Key code 101 leaves the screen the same way as onBack and the back button.
        if (keyCode == 101)
            GameManager.changeView(1000);
    }

    @Override
    public final void onKeyReleased(int keyCode) {
    }

    @Override
    public final void onTouch(int x, int y) {
        // The hit area is 1.5 times the button's size, measured from the left and bottom edges;
        // with a 100x80 button on a 1000-high screen, a touch must have 0 < x < 150 and 880 < y <
        // 1000.
        if(x> 0 && x< backButtonImage.getWidth()+backButtonImage.getWidth()*50/100 && y>com.taltavik.engine.GameManager.screenHeight-(backButtonImage.getHeight()+backButtonImage.getHeight()*50/100) && y< com.taltavik.engine.GameManager.screenHeight) {
            GameManager.changeView(1000);
        }

        // Records the touch so that the first drag measures its travel from this point.
        this.lastTouchX = x;
        this.lastTouchY = y;
        // A touch pauses automatic scrolling until the finger is lifted, whether it drags or
        // only taps.
        this.scrollPaused = true;
        this.touchFrames = 0;
    }

    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {
        // A release resumes automatic scrolling.
        this.scrollPaused = false;
    }

    @Override
    public final void onTouchDragged(int x, int y) {
        // A drag moves the text by half the vertical travel since the last touch or drag. For example,
        // a touch at y=400 and a drag to y=300 move it up 50 px.
        this.scrollY += (y - this.lastTouchY)/2;
        this.lastTouchX = x;
        this.lastTouchY = y;
    }

    @Override
    public final void onBack() {
        GameManager.changeView(1000);
    }

    @Override
    public final void onSwipe(int direction) {
    }

    @Override
    public final void onPause() {
        // Menu music is stopped while the app is paused.
        if (GameManager.menuMusic != null) {
            GameManager.menuMusic.stop();
        }
    }

    @Override
    public final void onResume() {
        // Music restarts only once assets are loaded and the menu music exists; otherwise resume
        // does nothing.
        if (GameManager.assetsLoaded) {
            if (GameManager.menuMusic != null) {
                GameManager.menuMusic.play();
            }
        }
    }

    @Override
    public final void destroy() {
        // Images are passed to AssetDisposer before their references are dropped; the fonts are
        // only unreferenced here, and headingFont is the shared menu font.
        AssetDisposer.disposeImage(this.backButtonImage);
        AssetDisposer.disposeImage(this.backgroundImage);

        AssetDisposer.disposeImage(this.backButtonImage);
        AssetDisposer.disposeImage(this.backgroundImage);

        this.backButtonImage = null;
        this.backgroundImage = null;
        this.backButtonImage = null;
        this.backgroundImage = null;

        this.headingLines = null;
        this.detailLines = null;

        this.backButtonPosition = null;

        this.detailFont = null;
        this.headingFont = null;
    }
}
