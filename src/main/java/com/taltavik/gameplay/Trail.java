/*
 * A fading trail of world-space points, drawn as repeated copies of one image. Each update shifts
 * every point one slot toward index 0, moving it by the world's horizontal velocity, and writes
 * the newest position into the last slot. draw places the image at each visible point and at six
 * evenly spaced positions between neighbours. createTrails is the only way to build trails, making
 * three that share a length but use different images.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Point;
import com.taltavik.engine2.GameImage;

public final class Trail {
    final int pointCount;
    final int subSegments;
    GameImage segmentImage;
    private Point[] points;

    /**
     * pointCount must be at least 1, because update and draw index the last slot directly.
     */
    private Trail(GameImage image, int pointCount) {
        this.pointCount = pointCount;
        this.subSegments = 6;
        this.segmentImage = image;
        this.points = new Point[this.pointCount];
        reset();
    }

    /**
     * The sentinel -99 has a negative x, so draw skips reset points until real positions have
     * shifted into them.
     */
    public final void reset() {
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(-99.0F, -99.0F);
        }
    }

    public final void update(int x, int y) {
        // Copying from i+1 ages each point by one slot; subtracting velocity.x keeps older points
        // moving with the world.
        for (int i = 0; i < points.length - 1; i++) {
            points[i].x = points[i + 1].x;
            points[i].y = points[i + 1].y;
            points[i].x -= GameWorld.instance.velocity.x;
        }

        // The input is in screen space; adding the tile map scroll stores it in world space,
        // raised by 10 units.
        points[points.length - 1].y = (LevelScreen.instance.tileMap.scrollY + y - 10);

        // Before Banner.arrived, the newest point is also shifted by velocity.x, matching the
        // shift applied to the older points.
        if (!Banner.arrived) {
            points[points.length - 1].x = (LevelScreen.instance.tileMap.scrollX + x);
            points[points.length - 1].x -= GameWorld.instance.velocity.x;
        } else {
            points[points.length - 1].x = (LevelScreen.instance.tileMap.scrollX + x);
        }
    }

    public final void draw(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < points.length; i++) {
            if (points[i].x < 0)
                continue;


            GameImage.drawImage(spriteBatch,segmentImage, (int) points[i].x - LevelScreen.instance.tileMap.scrollX, (int) points[i].y - LevelScreen.instance.tileMap.scrollY);
            // Draw sub segments
            if (i < points.length - 1) {
                Point curr = points[i];
                Point next = points[i + 1];

                for (int j = 0; j < subSegments; j++) {
                    float xDiff = next.x - curr.x;
                    // With six sub-segments the fractions run from 1/7 to 6/7; for curr.x 0 and
                    // next.x 70, the copies land at x = 10, 20, ... 60.
                    float x = (float) (j + 1) / (subSegments + 1) * xDiff + curr.x;

                    float yDiff = next.y - curr.y;
                    float y = (float) (j + 1) / (subSegments + 1) * yDiff + curr.y;

                    // The stored points are world coordinates, so the current scroll is subtracted
                    // to get screen positions.
                    GameImage.drawImage(spriteBatch,segmentImage, (int) (x - LevelScreen.instance.tileMap.scrollX), (int) (y - LevelScreen.instance.tileMap.scrollY));
                }
            }
        }
    }

    public static Trail[] createTrails(int pointCount) {
        // The three trails differ only in their image.
        return new Trail[]{new Trail(Assets.trailImage1, pointCount), new Trail(Assets.trailImage2, pointCount), new Trail(Assets.trailImage3, pointCount)};
    }
}
