/*
 * Holds the result of TileMap.getTileAt: a positive tile id and the screen position of that tile's
 * top-left corner.
 */
package com.taltavik.engine;

public final class TileInfo {

    public int tileId;
    public Point position;

    public TileInfo() {
        this.position = new Point(0.0f, 0.0f);
    }

    @Override
    public final String toString() {
        return "TileID :" + this.tileId + ", Position:" + this.position.x + "," + this.position.y;
    }
}
