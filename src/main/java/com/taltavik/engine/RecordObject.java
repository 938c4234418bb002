/*
 * A game object that, once it sits on the current canvas, opens the platform text-input dialog one
 * time, forwards the typed text as a game message and then leaves the canvas.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Modal child of the current canvas that asks for a name with the platform text input. The
 * entered text goes to GameManager.sendMessage; on either answer the object removes itself.
 * PlatformService.registerRecord adds no second one while one with this zOrder exists.
 */
public final class RecordObject extends GameObject implements Input.TextInputListener {

    private final String prompt;
    /**
     * Set on the first update so that later frames do not open the dialog again.
     */
    private boolean asked = false;

    public RecordObject(final String prompt) {
        this.prompt = prompt;
        this.zOrder = 7000;
    }

    @Override
    public void update() {
        // Asked on the first update, i.e. only once the object has been added to a canvas.
        if (!this.asked) {
            this.asked = true;
            Gdx.input.getTextInput(this, this.prompt, "", "");
        }
    }

    @Override
    public void input(final String text) {
        // Removed before the message is sent, so the object is off the canvas by the time
        // sendMessage runs; a cancel removes it without sending anything.
        GameManager.currentCanvas.removeChild(this);
        GameManager.sendMessage(text);
    }

    @Override
    public void canceled() {
        GameManager.currentCanvas.removeChild(this);
    }

    /**
     * The remaining callbacks are empty: the object draws nothing and takes no input while the
     * dialog is shown.
     */
    @Override
    public void onKey(int keyCode) {
    }

    @Override
    public void onTouch(int x, int y) {
    }

    @Override
    public void onTouchReleased(int pointerId, int x, int y) {
    }

    @Override
    public void renderSprites(PolygonSpriteBatch batch) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void renderFront(PolygonSpriteBatch batch) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
    }

    @Override
    public void onTouchDragged(int x, int y) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSwipe(int direction) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
    }
}
