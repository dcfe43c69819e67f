/*
 * Pairs a WorldMapPoint with two flags, open and current, kept unchanged; the point may be null,
 * since it is not checked.
 */
package ru.mibevex.ft.domain.entity;

/** World map station with open and current flags. */
public final class WorldMapStation {
    private final WorldMapPoint point;
    private final boolean open;
    private final boolean current;

    public WorldMapStation(WorldMapPoint point, boolean open, boolean current) {
        this.point = point;
        this.open = open;
        this.current = current;
    }

    public WorldMapPoint point() { return point; }

    public boolean open() { return open; }

    public boolean current() { return current; }
}
