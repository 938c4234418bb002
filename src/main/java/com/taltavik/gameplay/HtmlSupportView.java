/*
 * Shows a full-screen support notice with a background and a centred continue image; any key
 * release or touch release returns to the main menu. The input callbacks only set pendingReturn,
 * and update performs the switch on its next call. changeView, which destroys this view, therefore
 * never runs inside an input callback.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameObject;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;

public final class HtmlSupportView
extends GameObject {
    private boolean pendingReturn;
    private GameImage continueImage;
    GameImage background;

    public HtmlSupportView() {
        Log.logRaw("htmlSupportView const. ");
        // The zOrder equals the view id 215 that GameManager.changeView uses for this screen.
        this.zOrder = 215;
        this.background = new GameImage("levelSelectBG");
        this.continueImage = new GameImage("/xtv_continue.png");
    }

    @Override
    public final void update() {
        if (this.pendingReturn) {
            // The flag is cleared before changeView, so the switch happens only once.
            this.pendingReturn = false;
            GameManager.changeView(1000);
        }
    }

    @Override
    public final void renderSprites(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public final void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
        GameImage.drawImage(polygonSpriteBatch, this.background, 0, 0);
        // The image is centred and then shifted 20 pixels left; on a 1280-wide screen a 200-wide
        // image starts at 640 - 100 - 20 = 520.
        int x = com.taltavik.engine.GameManager.screenWidth / 2 - this.continueImage.getWidth() / 2 - 20;
        int y = com.taltavik.engine.GameManager.screenHeight / 2 - this.continueImage.getHeight() / 2;
        GameImage.drawScaled(polygonSpriteBatch, this.continueImage, x, y, 1.0f, 1.0f);
    }

    @Override
    public final void onKey(int keyCode) {
    }

    @Override
    public final void onKeyReleased(int keyCode) {
        this.pendingReturn = true;
    }

    @Override
    public final void onTouch(int x, int y) {
        // Touch-down only plays the click; the return is scheduled on release, which plays the
        // click again.
        GameManager.playClickSound();
    }

    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {
        GameManager.playClickSound();
        this.pendingReturn = true;
    }

    @Override
    public final void onTouchDragged(int x, int y) {
    }

    @Override
    public final void onBack() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onSwipe(int direction) {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void destroy() {
        // Both textures are released here.
        this.background.texture.dispose();
        this.continueImage.texture.dispose();
        this.background = null;
    }
}
