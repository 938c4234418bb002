/*
 * Shows a logo centred on a white screen and, once more than 4000 ms have passed since
 * construction, asks the gameplay GameManager to change to view 1000. update handles the timing
 * and renderSprites the drawing, with sizes taken from the engine GameManager. Every input and
 * lifecycle callback is empty, so the splash cannot be skipped. destroy frees the logo.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.GameObject;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.PlatformService;

public final class SplashScreen extends GameObject {

    GameImage logo;
    long startTime;
    /**
     * Milliseconds, compared against PlatformService.currentMillis.
     */
    final double displayDuration = 4000;

    public SplashScreen() {
        logo = new GameImage("/company_logo.png");
        startTime = PlatformService.currentMillis();
    }

    @Override
    public final void update() {
        // The comparison is strict, so the change fires on the first update after 4000 ms have
        // fully elapsed.
        if ((PlatformService.currentMillis() - startTime) > displayDuration) {
            com.taltavik.gameplay.GameManager.changeView(1000);
        }
    }

    @Override
    public final void renderSprites(PolygonSpriteBatch g) {

        // Fills the whole screen with white (255, 255, 255) first, so any area around the logo
        // stays white.
        GameImage.drawRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 255, 255, 255);
        // The null check lets drawing continue safely once destroy has cleared logo.
        if (logo != null)
            GameImage.drawImage(g, logo, (GameManager.screenWidth / 2) - logo.getWidth() / 2, (GameManager.screenHeight / 2) - logo.getHeight() / 2);
    }

    @Override
    public final void renderFront(PolygonSpriteBatch g) {
    }

    @Override
    public final void onKey(int keyCode) {
    }

    @Override
    public final void onKeyReleased(int keyCode) {
    }

    @Override
    public final void onBack() {
    }


    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void destroy() {
        // The logo is released here rather than in onResume, which is empty.
        AssetDisposer.disposeImage(logo);
        // With logo null, any later renderSprites draws only the white fill.
        logo = null;
    }

    @Override
    public final void onTouch(int x, int y) {
    }

    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {
    }

    @Override
    public final void onTouchDragged(int x, int y) {
    }

    @Override
    public final void handleMessage(String message) {
    }

    @Override
    public final void onSwipe(int direction) {
    }
}
