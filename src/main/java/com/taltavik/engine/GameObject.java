/*
 * Defines the base of scene objects: each has an integer draw order, a child list created empty in
 * the constructor, and abstract hooks for per-frame update, two render passes, keys, touches,
 * drags, swipes, back, pause, resume and teardown. handleMessage does nothing unless overridden.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine2.ItemList;

public abstract class GameObject {

    public int zOrder;
    protected ItemList<GameObject> children;

    public GameObject() {
        // getChildren returns this same list, so callers who edit the returned list change the
        // object's children; addChild and removeChild only edit the list, and nothing here passes
        // calls on to children.
        this.children = new ItemList<GameObject>();
    }

    public void handleMessage(final String message) {
    }

    public final void addChild(final GameObject gameObject) {
        this.children.add(gameObject);
    }

    public final void removeChild(final GameObject gameObject) {
        this.children.remove(gameObject);
    }

    public final ItemList<GameObject> getChildren() {
        return this.children;
    }

    public abstract void update();

    public abstract void onKey(int keyCode);

    public abstract void onTouch(int x, int y);

    public abstract void onTouchReleased(int pointerId, int x, int y);

    public abstract void renderSprites(PolygonSpriteBatch batch);

    public abstract void onBack();

    public abstract void renderFront(PolygonSpriteBatch batch);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onTouchDragged(int x, int y);

    public abstract void onPause();

    public abstract void onSwipe(int direction);

    public abstract void onResume();

    public abstract void destroy();
}
