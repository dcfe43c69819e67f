package ru.mibevex.ft.domain.event;

/**
 * Carries the map to load and whether the invite came with its first flag set to 1.
 */
public final class MapLoadRequested implements DomainEvent {
    private final int mapId;
    private final boolean first;
    public MapLoadRequested(int mapId, boolean first){this.mapId = mapId; this.first = first;}
    public int mapId(){return mapId;}
    public boolean first(){return first;}
}
