/*
 * Represents a mutable position with a z value, a size whose halves feed the center getters, a
 * hidden flag and a per-axis scale used by the scaled-size getters. setSizeFrom fills width,
 * height and their halves from an image. Until it runs, halfWidth and halfHeight are 0, so each
 * center is just the truncated position.
 */
package com.taltavik.engine;

import com.taltavik.engine2.GameImage;

public final class Point implements Positioned {

    public static final Point ORIGIN;
    public float x;
    public float y;
    public float z;
    public float width;
    public float height;
    public float halfWidth;
    public float halfHeight;
    public boolean hidden;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    static {
        ORIGIN = new Point((byte) 0);
    }

    public Point() {
        this.z = 0.0f;
        this.y = 0.0f;
        this.x = 0.0f;
    }

    private Point(final byte ignored) {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    public Point(final float x, final float y) {
        this.x = x;
        this.y = y;
        this.z = 0.0f;
    }

    @Override
    public final String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }

    @Override
    public final float getCenterX() {
        // The result is truncated to whole units: x 10.6 with halfWidth 20 gives 30.0, not 30.6.
        return (int) (this.x + this.halfWidth);
    }

    @Override
    public final float getCenterY() {
        return (int) (this.y + this.halfHeight);
    }

    @Override
    public final boolean isHidden() {
        return this.hidden;
    }

    public final void scaleDown() {
        // The scale can only drop to 0.7, and nothing here sets it back to 1.0; a point 100 wide
        // then reports a scaled width of 70.
        this.scaleX = 0.7f;
        this.scaleY = 0.7f;
    }

    public final void setSizeFrom(final GameImage image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        this.width = width;
        this.height = height;
        // The halves are derived once from the image size; assigning width or height later does
        // not update them.
        this.halfWidth = this.width / 2.0f;
        this.halfHeight = this.height / 2.0f;
    }

    @Override
    public final float getScaledWidth() {
        return this.width * this.scaleX;
    }

    @Override
    public final float getScaledHeight() {
        return this.height * this.scaleY;
    }
}
