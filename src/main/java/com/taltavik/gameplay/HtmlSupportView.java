package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameObject;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;

/**
 * Continue screen. A key release or a drag returns to the main menu; a plain touch only clicks.
 */
public final class HtmlSupportView
extends GameObject {
    private boolean pendingReturn;
    private GameImage continueImage;
    GameImage background;

    public HtmlSupportView() {
        Log.logRaw("htmlSupportView const. ");
        this.zOrder = 215;
        this.background = new GameImage("levelSelectBG");
        this.continueImage = new GameImage("/xtv_continue.png");
    }

    @Override
    public final void update() {
        // The return is deferred to update so the view is not destroyed inside its own input
        // callback. The flag is cleared first because changeView destroys this view.
        if (this.pendingReturn) {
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
        GameImage gameImage = this.continueImage;
        // Centered, then shifted 20 px left. For example, an 800 px screen and 200 px image give x
        // = 400 - 100 - 20 = 280.
        int n = com.taltavik.engine.GameManager.screenWidth / 2 - this.continueImage.getWidth() / 2 - 20;
        int n2 = com.taltavik.engine.GameManager.screenHeight / 2 - this.continueImage.getHeight() / 2;
        float f = 1.0f;
        float f2 = 1.0f;
        GameImage.drawScaled(polygonSpriteBatch, gameImage, n, n2, f, f2);
    }

    @Override
    public final void onKey(int n) {
    }

    @Override
    public final void onKeyReleased(int n) {
        this.pendingReturn = true;
    }

    @Override
    public final void onTouch(int n, int n2) {
        GameManager.playClickSound();
    }

    @Override
    public final void onTouchReleased(int n, int n2, int n3) {
        GameManager.playClickSound();
        this.pendingReturn = true;
    }

    @Override
    public final void onTouchDragged(int n, int n2) {
    }

    @Override
    public final void onBack() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onSwipe(int n) {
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
