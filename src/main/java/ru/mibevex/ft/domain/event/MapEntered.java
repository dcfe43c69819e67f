package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.MapActor;

/**
 * Carries the entered map id and the own actor on it; the actor is stored as given.
 */
public final class MapEntered implements DomainEvent {
    private final int mapId;
    private final MapActor self;
    public MapEntered(int mapId, MapActor self){this.mapId = mapId; this.self = self;}
    public int mapId(){return mapId;}
    public MapActor self(){return self;}
}
