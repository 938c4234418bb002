package com.taltavik.gameplay;

public final class Vec2 {
    public float y;
    public float x;

    /**
     * New vectors start at (1, 1), not (0, 0).
     */
    public Vec2() {
        this.y = 1.0f;
        this.x = 1.0f;
    }

    /**Subtracts the second vector from the first in place
     * and returns the first*/
    public static Vec2 subtract(Vec2 finger, Vec2 drag) {
        finger.x -= drag.x;
        finger.y -= drag.y;
        return finger;
    }

    /**Scales the given vector to length 1 in place,
     * unless it is the zero vector*/
    public static Vec2 normalize(Vec2 slope) {
        boolean zeros;
        if (slope.x == 0.0f && slope.y == 0.0f) {
            zeros = true;
        } else {
            zeros = false;
        }
        if (!zeros) {
            // For example, (3, 4) has length 5 and becomes (0.6, 0.8).
            float oodl = 1.0f / (float) Math.sqrt((slope.x * slope.x) + (slope.y * slope.y));
            slope.x *= oodl;
            slope.y *= oodl;
        }
        return slope;
    }
}
