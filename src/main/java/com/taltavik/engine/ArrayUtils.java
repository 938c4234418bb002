/*
 * Static helpers for distances, screen-space angles, angle wrapping, a sine pulse, clamping to the
 * unit range and growing an array, plus a lookup from an animation name to its index in the hero
 * skeleton's animation list.
 */
package com.taltavik.engine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;

/**
 * Static helpers for arrays, angles and the hero's animation ids.
 */
public final class ArrayUtils {

    /**
     * Returns a copy one element longer; old entries keep their indices and the last slot is null.
     */
    public static <T> T[] grow(T[] a) {
        return java.util.Arrays.copyOf(a, a.length + 1);
    }

    /**
     * Euclidean distance computed in float, widened to double only for the square root.
     */
    public static float distance(Point a, Point b) {
        final float dx = b.x - a.x;
        final float dy = b.y - a.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Direction in degrees from (x1, y1) to (x2, y2), counter-clockwise from +x with screen y
     * pointing down, so straight up is 90.
     */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        // y1 - y2 flips the downward screen axis: from (0, 0) to (0, -10) gives atan2(10, 0),
        // which is 90 degrees.
        return Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
    }

    /**
     * Maps any angle into [0, 360), e.g. -90 gives 270.
     */
    public static float normalizeAngle(float deg) {
        // Java's % keeps the dividend's sign, so -450 becomes -90 here and 270 on the next line,
        // while 720 becomes 0.
        deg %= 360.0f;
        return deg < 0 ? deg + 360.0f : deg;
    }

    /**
     * One sine cycle over 360 degrees.
     */
    public static float pulseCurve(float deg) {
        return (float) Math.sin(Math.toRadians(deg));
    }

    /**
     * Clamps to [-1, 1].
     */
    public static float clamp(float v) {
        return Math.max(-1.0f, Math.min(1.0f, v));
    }

    /**
     * The animation id SkeletonAnimation.play matches: the index of the named animation in the
     * hero skeleton's data, or -1 if it has none of that name. The hero must be built first.
     */
    public static int findAnimation(String name) {
        final Array<Animation> animations = com.taltavik.gameplay.GameWorld.instance.animation.skeleton.skeleton.getData().getAnimations();
        // The first match wins when two animations share a name.
        for (int i = 0; i < animations.size; i++) {
            if (animations.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ids are read from the hero skeleton on each lookup, so there is no state to clear.
     */
    public static void reset() {
    }
}
