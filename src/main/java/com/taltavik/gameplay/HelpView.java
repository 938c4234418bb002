/*
 * Shows a static help screen with a back button that returns to the main menu. The constructor
 * clears the SceneRenderer targets, registers the button and focuses it. renderSprites draws the
 * help image at the origin and the button in the bottom-left corner, and a touch near that corner
 * switches to view 1000. Pause and resume act on the shared menu music, and destroy disposes both
 * images.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.Point;
import com.taltavik.engine2.GameImage;

public final class HelpView extends GameObject {
    private GameImage helpImage;
    GameImage backButtonImage;
    public Point backButtonPosition;

    HelpView() {
        this.helpImage = new GameImage("HelpView/helpview.png");
        this.backButtonImage = new GameImage("level_select/back-button.png");
        // The button sits in the bottom-left corner, with y equal to screen height minus button
        // height, which is where renderSprites draws it.
        this.backButtonPosition = new Point(0.0F, com.taltavik.engine.GameManager.screenHeight - this.backButtonImage.getHeight());
        SceneRenderer.clearTargets();
        SceneRenderer.reset();
        this.backButtonPosition.setSizeFrom(this.backButtonImage);
        SceneRenderer.add(this.backButtonPosition);
        SceneRenderer.focus(this.backButtonPosition);
    }


    @Override
    public final void update() {

    }

    @Override
    public final void renderSprites(PolygonSpriteBatch polygonSpriteBatch) {
        GameImage.drawImage(polygonSpriteBatch, this.helpImage, 0, 0);
        GameImage.drawImage(polygonSpriteBatch, this.backButtonImage, 0, com.taltavik.engine.GameManager.screenHeight - this.backButtonImage.getHeight());
    }

    @Override
    public final void onKey(int keyCode) {

    }

    @Override
    public final void onKeyReleased(int keyCode) {

    }

    @Override
    public final void onTouch(int x, int y) {
        // The hit area is 1.5 times the button in each direction, measured from the bottom-left
        // corner, using integer halves. For an 80 by 60 button on a 720-high screen, x must be 1
        // to 119 and y 631 to 719. It fires on touch-down, not on release.
        if (x > 0 && x < backButtonImage.getWidth() + (backButtonImage.getWidth() * 50) / 100 && y > com.taltavik.engine.GameManager.screenHeight - (backButtonImage.getHeight() + (backButtonImage.getHeight() * 50) / 100) && y < com.taltavik.engine.GameManager.screenHeight) {
            GameManager.changeView(1000);
        }
    }

    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {

    }

    @Override
    public final void onTouchDragged(int x, int y) {

    }

    @Override
    public final void onBack() {
        // onBack always leaves for the main menu.
        GameManager.changeView(1000);
    }

    @Override
    public final void renderFront(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public final void onPause() {
        // Pausing the app pauses the menu music, and onResume only resumes it when assets loaded
        // and a player exists.
        if (GameManager.menuMusic != null) {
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
        // The images are disposed through AssetDisposer and then dropped, so the view must not be
        // drawn after destroy.
        AssetDisposer.disposeImage(this.helpImage);
        AssetDisposer.disposeImage(this.backButtonImage);
        this.helpImage = null;
        this.backButtonImage = null;
    }

    @Override
    public final void onSwipe(int direction) {
    }
}
