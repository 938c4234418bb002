package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine2.ItemList;

/**
 * Base for scene nodes. Every instance starts with its own empty child list; this class never
 * walks the children itself.
 */
public abstract class GameObject {

    public int zOrder;
    protected ItemList<GameObject> children;

    public GameObject() {
        this.children = new ItemList<GameObject>();
    }

    /**
     * Does nothing by default; subclasses override it to react to messages.
     */
    public void handleMessage(final String s) {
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

    public abstract void onKey(int p0);

    public abstract void onTouch(int p0, int p1);

    public abstract void onDrag(int p0, int p1, int p2);

    public abstract void renderSprites(PolygonSpriteBatch p0);

    public abstract void lateUpdate();

    public abstract void renderFront(PolygonSpriteBatch p0);

    public abstract void onKeyReleased(int p0);

    public abstract void onTouchUp(int p0, int p1);

    public abstract void reset();

    public abstract void setState(int p0);

    public abstract void dispose();

    public abstract void destroy();
}
