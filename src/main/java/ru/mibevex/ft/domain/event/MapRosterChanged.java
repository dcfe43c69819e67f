package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.MapActor;

/**
 * Carries the actors now on the map; the list is stored as given.
 */
public final class MapRosterChanged implements DomainEvent {
    private final List<MapActor> actors;
    public MapRosterChanged(List<MapActor> actors){this.actors = actors;}
    public List<MapActor> actors(){return actors;}
}
