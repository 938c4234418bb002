/*
 * Two static short arrays of tile ids; nothing here fills them, so they are null until assigned.
 */
package com.taltavik.gameplay;

public final class ShortTables {
    public static short[] groundTileIds;
    public static short[] hazardTileIds;
}
