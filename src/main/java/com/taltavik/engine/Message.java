/*
 * Holds one on-screen text item with a default duration of 1000, its creation time in
 * milliseconds, a position and a velocity. The constructor scales the caller's Point in place
 * instead of copying it.
 */
package com.taltavik.engine;

public final class Message {

    public String text;
    public int duration;
    public Point position;
    public long startTime;
    public Point velocity;

    public Message(final String text, final Point position, final Point velocity) {
        this.text = text;
        this.duration = 1000;
        this.position = position;
        // positions are kept scaled by 1000
        this.position.x *= 1000.0f;
        this.position.y *= 1000.0f;
        this.velocity = velocity;
        this.startTime = System.currentTimeMillis();
    }
}
