package com.taltavik.engine;

/**
 * Exposes center, visibility and scaled size of a placed object.
 */
public interface Positioned {

    float getCenterX();

    float getCenterY();

    boolean isVisible();

    float getScaledWidth();

    float getScaledHeight();
}
