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
    public static Vec2 subtract(Vec2 vector, Vec2 other) {
        vector.x -= other.x;
        vector.y -= other.y;
        return vector;
    }

    /**Scales the given vector to length 1 in place,
     * unless it is the zero vector*/
    public static Vec2 normalize(Vec2 vector) {
        boolean isZero;
        if (vector.x == 0.0f && vector.y == 0.0f) {
            isZero = true;
        } else {
            isZero = false;
        }
        if (!isZero) {
            // For example, (3, 4) has length 5 and becomes (0.6, 0.8).
            float inverseLength = 1.0f / (float) Math.sqrt((vector.x * vector.x) + (vector.y * vector.y));
            vector.x *= inverseLength;
            vector.y *= inverseLength;
        }
        return vector;
    }
}
