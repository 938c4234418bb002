package com.taltavik.engine;

/**
 * Exposes center, whether hidden, and scaled size of a placed object.
 */
public interface Positioned {

    float getCenterX();

    float getCenterY();

    boolean isHidden();

    float getScaledWidth();

    float getScaledHeight();
}
