/*
 * Immutable world map station entry holding a map id, an icon id, a position (x, y) and a separate
 * headX and headY pair, all kept exactly as given.
 */
package ru.mibevex.ft.domain.entity;

/** Станция карты мира. */
public final class WorldMapPoint {
    private final int mapId;
    private final int iconId;
    private final int x;
    private final int y;
    private final int headX;
    private final int headY;

    public WorldMapPoint(int mapId, int iconId, int x, int y, int headX, int headY) {
        this.mapId = mapId;
        this.iconId = iconId;
        this.x = x;
        this.y = y;
        this.headX = headX;
        this.headY = headY;
    }

    public int mapId() { return mapId; }
    public int iconId() { return iconId; }
    public int x() { return x; }
    public int y() { return y; }
    public int headX() { return headX; }
    public int headY() { return headY; }
}
