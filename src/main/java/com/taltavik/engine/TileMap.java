/*
 * Loads a grid of 40-pixel tiles and turns it into level content as the view scrolls. In arcade
 * mode the grid comes from a text file with a width, a height and one or more comma-separated
 * layers; otherwise a fixed 2500 by 80 grid is read with FileLoader. Each call to drawVisible
 * walks the tiles under the scroll window, draws plain tiles, spawns gameplay objects into
 * GameWorld.gameObjects, swaps backgrounds and, in survival mode, may jump the scroll to another
 * spawn point. A parallel visited grid stops each trigger tile from firing twice, and the lookups
 * read only layer 0.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine2.FileLoader;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.PlatformService;
import com.taltavik.gameplay.Assets;
import com.taltavik.gameplay.BonusPowerActor;
import com.taltavik.gameplay.Banner;
import com.taltavik.gameplay.GemPickup;
import com.taltavik.gameplay.Hazard;
import com.taltavik.gameplay.LevelData;
import com.taltavik.gameplay.LevelScreen;
import com.taltavik.gameplay.MagnetPowerActor;
import com.taltavik.gameplay.MainMenuScreen;
import com.taltavik.gameplay.Enemy;
import com.taltavik.gameplay.CheckpointTrigger;

import java.io.IOException;

public final class TileMap {

    public static int tileWidth;
    public static int tileHeight;
    /**
     * These are fixed tile ids that every constructor call assigns after loading; drawVisible and
     * the lookups compare layer 0 against them.
     */
    public static int tileGem;
    public static int tileHazardA;
    public static int tileHazardB;
    public static int tileHazardD;
    public static int tileHazardC;
    public static int tileCheckpoint;
    public static int tileEndPoint;
    public static int tileSurvivalSpawn;
    public static int tileCoin;
    public static int tileShield;
    public static int tileMagnet;
    public static int tileMainBackground;
    public static int tileAltBackground;
    String path;
    /**
     * Indexed as [layer][row][column]; the binary format fills only one layer.
     */
    public short[][][] tiles;
    public int mapWidth;
    public int mapHeight;
    public int pixelWidth;
    public int pixelHeight;
    /**
     * The scroll is a pixel offset of the view's top-left corner into the map; drawVisible and
     * getTileAt add it to screen coordinates.
     */
    public int scrollX;
    public int scrollY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Has the same shape as tiles. A true value marks a trigger tile that is already handled, so
     * drawVisible skips it; only layer 0 is read or cleared.
     */
    public boolean[][][] visited;

    public TileMap(final String path) throws IOException {
        // The tile size is set before either loader runs, because both use it to compute pixel
        // sizes.
        TileMap.tileWidth = 40;
        TileMap.tileHeight = 40;
        if (MainMenuScreen.arcadeMode) {
            this.loadTextMap(path);
        } else {
            this.path = path;
            this.mapWidth = 2500;
            this.mapHeight = 80;
            Log.logRaw("Loading DAT Map: tilesX: 2500, tilesY: 80, path: " + path);
            // If the read fails, the stack trace is printed and layer 0 keeps the zero-filled grid
            // created here, so nothing spawns or draws.
            this.tiles = new short[1][this.mapHeight][this.mapWidth];
            this.visited = new boolean[1][this.mapHeight][this.mapWidth];
            try {
                if (false) {
                    throw (IOException) null;
                }
                this.tiles[0] = FileLoader.loadShortGrid(path, this.mapWidth, this.mapHeight);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The view covers the whole map, for example 2500 * 40 = 100000 by 80 * 40 = 3200
            // pixels.
            this.pixelWidth = this.mapWidth * TileMap.tileWidth;
            this.pixelHeight = this.mapHeight * TileMap.tileHeight;
            this.scrollX = 0;
            this.scrollY = 0;
            this.viewWidth = this.mapWidth * TileMap.tileWidth;
            this.viewHeight = this.mapHeight * TileMap.tileHeight;
        }
        TileMap.tileGem = 328;
        TileMap.tileHazardA = 331;
        TileMap.tileHazardB = 332;
        TileMap.tileHazardD = 334;
        TileMap.tileHazardC = 333;
        TileMap.tileCheckpoint = 327;
        TileMap.tileEndPoint = 326;
        TileMap.tileSurvivalSpawn = 325;
        TileMap.tileCoin = 330;
        TileMap.tileShield = 329;
        TileMap.tileMagnet = 335;
        TileMap.tileMainBackground = 336;
        TileMap.tileAltBackground = 337;
    }

    private void loadTextMap(String path) {
        // A leading slash is added when missing, and this.path is updated only in that case.
        if (!path.startsWith("/")) {
            path = "/" + path;
            this.path = path;
        }
        try {
            final String text = FileLoader.loadText(path);
            // Each value starts right after its key and ends one character before the next
            // newline. For example, 'width=120' followed by one more character and then a newline
            // parses as 120. A missing key or a non-number throws, and the exception is caught
            // below.
            final int widthStart = text.indexOf("width=") + 6;
            this.mapWidth = Integer.parseInt(text.substring(widthStart, text.indexOf("\n", widthStart) - 1));
            final int heightStart = text.indexOf("height=") + 7;
            this.mapHeight = Integer.parseInt(text.substring(heightStart, text.indexOf("\n", heightStart) - 1));
            this.pixelHeight = this.mapHeight * TileMap.tileHeight;
            this.pixelWidth = this.mapWidth * TileMap.tileWidth;
            // Counts '[layer]' markers to size the arrays; each search resumes one character past
            // the last match.
            int layerCount = 0;
            int layerPos = -1;
            while (true) {
                final int from = layerPos + 1;
                layerPos = text.indexOf("[layer]", from);
                if (layerPos == -1) {
                    break;
                }
                ++layerCount;
            }
            this.tiles = new short[layerCount][this.mapHeight][this.mapWidth];
            this.visited = new boolean[layerCount][this.mapHeight][this.mapWidth];
            int dataIndex = 0;
            for (int i = 0; i < layerCount; ++i) {
                // Skips the five-character 'data=' key and two more characters to reach the first
                // value. Layers are read in file order, and each search starts where the previous
                // layer ended.
                dataIndex = text.indexOf("data=", dataIndex) + 5 + 2;
                for (int j = 0; j < this.mapHeight; ++j) {
                    for (int k = 0; k < this.mapWidth; ++k) {
                        // A value ends at the next comma unless that comma is absent or more than
                        // 9 characters away, which is how the last value of a row is found; that
                        // value then ends one character before the newline.
                        int end = text.indexOf(",", dataIndex);
                        if (end == -1 || end - dataIndex > 9) {
                            end = text.indexOf("\n", dataIndex) - 1;
                        }
                        // trim removes the newline that a row-final value leaves at the start of
                        // the next value.
                        this.tiles[i][j][k] = Short.parseShort(text.substring(dataIndex, end).trim());
                        this.visited[i][j][k] = false;
                        dataIndex = end + 1;
                    }
                }
            }
        } catch (Exception ex) {
            Log.logRaw("Exception Reading TileMap:" + ex);
            ex.printStackTrace();
        }
        // This also runs after a failure, so the scroll always starts at the top-left.
        this.scrollX = 0;
        this.scrollY = 0;
        this.viewWidth = this.mapWidth * TileMap.tileWidth;
        this.viewHeight = this.mapHeight * TileMap.tileHeight;
    }

    /**
     * Clears only layer 0, the only layer drawVisible marks, so every trigger tile can fire again.
     */
    public final void clearVisited() {
        for (int row = 0; row < this.mapHeight; ++row) {
            for (int col = 0; col < this.mapWidth; ++col) {
                this.visited[0][row][col] = false;
            }
        }
    }

    /**
     * Draws and triggers the tiles covering a screen area of the given width and height at the
     * current scroll; drawX and drawY are screen coordinates of each tile's top-left corner.
     */
    public final void drawVisible(final PolygonSpriteBatch polygonSpriteBatch, final int width, final int height) {
        // startX is the negative sub-tile offset of the first column, and the range widens by one
        // tile when that column is partial. For example, scrollX 130 and width 800 give startX
        // -10, endX 830 and a first column of 3.
        final int startX = this.scrollX % TileMap.tileWidth * -1;
        final int endX = startX + width + ((startX != 0) ? TileMap.tileWidth : 0);
        int row = this.scrollY / TileMap.tileHeight;
        int drawY = this.scrollY % TileMap.tileHeight * -1;
        final int endY = drawY + height + ((drawY != 0) ? TileMap.tileHeight : 0);
        while (drawY < endY) {
            int col = this.scrollX / TileMap.tileWidth;
            int drawX = startX;
            while (drawX < endX) {
                // Tiles outside the map are skipped without error, so scrolling past an edge
                // leaves blanks.
                final boolean outOfBounds = row < 0 || col < 0 || row >= this.mapHeight || col >= this.mapWidth;
                // A visited tile is skipped entirely, drawing nothing, so a trigger tile
                // disappears once handled. Plain tiles are never marked, so they are redrawn every
                // frame.
                if (!outOfBounds && !this.visited[0][row][col]) {
                    // In survival mode a spawn tile is never drawn. Once its screen x is at or
                    // left of the gameplay GameWorld instance's x, it is marked, and the view may
                    // jump to another spawn point.
                    if (MainMenuScreen.survivalMode && this.tiles[0][row][col] == TileMap.tileSurvivalSpawn) {
                        if (drawX <= com.taltavik.gameplay.GameWorld.instance.position.x) {
                            this.visited[0][row][col] = true;
                            final int spawnTileX = col * TileMap.tileWidth;
                            Log.logRaw("restartMap_Survival: currentSpawnTileX_w: " + spawnTileX);
                            // A result equal to the last index is replaced by 0, so the last entry
                            // of survivalSpawns is never used from here.
                            int spawnIndex = PlatformService.randomInt(LevelScreen.instance.survivalSpawns.length);
                            if (spawnIndex == LevelScreen.instance.survivalSpawns.length - 1) {
                                spawnIndex = 0;
                            }
                            Point point = LevelScreen.instance.survivalSpawns[spawnIndex];
                            // If the pick is this tile's own x, there is no jump, but the tile
                            // stays marked.
                            if (spawnTileX == point.x) {
                                point = null;
                            }
                            if (point != null) {
                                final int newX = (int) point.x;
                                final int newY = (int) point.y;
                                Log.logRaw("newSpawnTile_w: " + point);
                                // The spawn tile keeps its screen position. For example,
                                // spawnTileX 4000 at scrollX 3800 is at screen x 200, and a new
                                // spawn at x 9000 gives scrollX 8800, so the new spawn is also at
                                // screen x 200.
                                this.scrollX = newX - (spawnTileX - this.scrollX);
                                final int newRow = newY / TileMap.tileHeight;
                                final int newCol = newX / TileMap.tileWidth;
                                // A jump resets every visited mark and drops every object, so
                                // triggers in the new section spawn fresh. Only the target spawn
                                // tile is marked beforehand, so it does not fire at once.
                                this.clearVisited();
                                GameWorld.gameObjects.items.clear();
                                Log.logRaw("ArrayException mapX " + newCol + " mapY " + newRow);
                                this.visited[0][newRow][newCol] = true;
                                // The rest of this row is scanned in the new section, which sits
                                // at the same screen x; later rows take their column from scrollX.
                                col = newCol;
                            }
                        }
                    } else if (this.tiles[0][row][col] == TileMap.tileGem) {
                        // Spawned objects get screen coordinates at the tile's bottom edge; bonus
                        // Banners are placed 45 pixels above its top instead.
                        GameWorld.gameObjects.add(new GemPickup(drawX, drawY + TileMap.tileHeight));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileEndPoint) {
                        GameWorld.gameObjects.add(new Banner(drawX, drawY - 45));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileHazardA) {
                        GameWorld.gameObjects.add(new Hazard(drawX, drawY + TileMap.tileHeight, 1));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileHazardB) {
                        GameWorld.gameObjects.add(new Hazard(drawX, drawY + TileMap.tileHeight, 2));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileHazardC) {
                        GameWorld.gameObjects.add(new Hazard(drawX, drawY + TileMap.tileHeight, 3));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileHazardD) {
                        GameWorld.gameObjects.add(new Hazard(drawX, drawY + TileMap.tileHeight, 4));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileCheckpoint) {
                        GameWorld.gameObjects.add(new CheckpointTrigger(drawX, drawY + TileMap.tileHeight, LevelData.isBonusLevel));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileCoin) {
                        GameWorld.gameObjects.add(new Enemy(drawX, drawY + TileMap.tileHeight));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileShield) {
                        GameWorld.gameObjects.add(new BonusPowerActor(drawX, drawY + TileMap.tileHeight));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileMagnet) {
                        GameWorld.gameObjects.add(new MagnetPowerActor(drawX, drawY + TileMap.tileHeight));
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileSurvivalSpawn) {
                        if (LevelData.isBonusLevel) {
                            GameImage.drawImage(polygonSpriteBatch, Assets.checkPointImage2, drawX, drawY);
                        } else {
                            GameImage.drawImage(polygonSpriteBatch, Assets.checkPointImage1, drawX, drawY);
                        }
                    } else if (this.tiles[0][row][col] == TileMap.tileAltBackground) {
                        // Each background tile fires once: the old texture and references are
                        // cleared before loadBackground, with true for the alternate tile and
                        // false for the main one.
                        Log.logRaw("-------------------------------------");
                        LevelScreen.background.texture = null;
                        LevelScreen.background = null;
                        LevelScreen.backgroundImage = null;
                        LevelScreen.loadBackground(true);
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] == TileMap.tileMainBackground) {
                        Log.logRaw("-------------------------------------");
                        LevelScreen.background.texture = null;
                        LevelScreen.background = null;
                        LevelScreen.backgroundImage = null;
                        LevelScreen.loadBackground(false);
                        this.visited[0][row][col] = true;
                    } else if (this.tiles[0][row][col] != 0) {
                        try {
                            final int imageIndex = this.tiles[0][row][col] - 1;
                            if (LevelScreen.instance.tileImages[imageIndex] != null) {
                                GameImage.drawImage(polygonSpriteBatch, LevelScreen.instance.tileImages[imageIndex], drawX, drawY);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.logRaw("mapx: " + col + " mapy: " + row + " layerIndex 0 tile " + this.tiles[0][row][col]);
                        }
                    }
                }
                // col advances for skipped and out-of-bounds tiles too, so it stays in step with
                // drawX.
                ++col;
                drawX += TileMap.tileWidth;
            }
            drawY += TileMap.tileHeight;
            ++row;
        }
    }

    /**
     * Counts matches in layer 0 only, scanning every cell, and returns 0 for an id that is not
     * present.
     */
    public final int countTiles(final int tileId) {
        int count = 0;
        for (int i = 0; i < this.mapHeight; ++i) {
            for (int j = 0; j < this.mapWidth; ++j) {
                if (this.tiles[0][i][j] == tileId) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Collects the top-left pixel corner of every layer-0 match, scanning column by column so
     * results are ordered by x and then y; a match at column 3, row 2 gives (120, 80). Each match
     * extends the array through ArrayUtils.grow.
     */
    public final Point[] findTilesOf(final int tileId) {
        Point[] points = new Point[0];
        int col = 0;
        int row = 0;
        try {
            while (col < this.mapWidth) {
                for (row = 0; row < this.mapHeight; ++row) {
                    if (this.tiles[0][row][col] == tileId) {
                        final int x = col * TileMap.tileWidth;
                        final int y = row * TileMap.tileHeight;
                        points = ArrayUtils.grow(points);
                        points[points.length - 1] = new Point(x, y);
                    }
                }
                ++col;
            }
        } catch (Exception ex) {
            Log.logRaw("Exception in TileMap.getRequestedTilesFromWorld()");
            ex.printStackTrace();
            Log.logRaw("y: " + row);
            Log.logRaw("x: " + col);
            Log.logRaw("tile[y][x]: " + this.tiles[row][col]);
            Log.logRaw("" + points.length);
        }
        // Returns null instead of an empty array when nothing matches, so callers must check for
        // null.
        if (points.length <= 0) {
            return null;
        }
        return points;
    }

    /**
     * Scans row by row in pixel steps, so it returns the topmost, then leftmost match as a pixel
     * corner, or null. Both loaders set the pixel sizes to the tile counts times 40, which keeps
     * row and col inside the array.
     */
    public final Point findFirstTile(final int tileId) {
        final int pixelWidth = this.pixelWidth;
        final int pixelHeight = this.pixelHeight;
        int row = 0;
        for (int y = 0; y < pixelHeight; y += TileMap.tileHeight) {
            int col = 0;
            int x = 0;
            while (x < pixelWidth) {
                if (this.tiles[0][row][col] == tileId) {
                    return new Point(x, y);
                }
                x += TileMap.tileWidth;
                ++col;
            }
            ++row;
        }
        return null;
    }

    /**
     * Converts a screen point to world pixels by adding the scroll. It returns null outside the
     * map or for an id that is not positive, and otherwise the id and the tile's snapped screen
     * corner. For example, scroll (100, 0) and screen point (35, 50) give world (135, 50), column
     * 3, row 1 and a corner at screen (20, 40).
     */
    public final TileInfo getTileAt(final int x, final int y) {
        TileInfo tileInfo = null;
        final int worldX = this.scrollX + x;
        final int worldY = this.scrollY + y;
        if (worldY < 0 || worldY >= TileMap.tileHeight * this.mapHeight || worldX < 0 || worldX >= TileMap.tileWidth * this.mapWidth) {
            tileInfo = null;
        } else {
            try {
                if (this.tiles[0][worldY / TileMap.tileHeight][worldX / TileMap.tileHeight] > 0) {
                    tileInfo = new TileInfo();
                    tileInfo.tileId = this.tiles[0][worldY / TileMap.tileHeight][worldX / TileMap.tileWidth];
                    tileInfo.position.x = worldX / TileMap.tileWidth * TileMap.tileWidth - this.scrollX;
                    tileInfo.position.y = worldY / TileMap.tileHeight * TileMap.tileHeight - this.scrollY;
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                Log.log("y: " + worldY, (short) 1);
                Log.log("x: " + worldX, (short) 1);
                ex.printStackTrace();
            }
        }
        return tileInfo;
    }
}
