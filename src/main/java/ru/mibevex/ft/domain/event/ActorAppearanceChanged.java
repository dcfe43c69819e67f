/*
 * Event carrying one MapActor, held by reference without copying and exposed through actor().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.MapActor;

public final class ActorAppearanceChanged implements DomainEvent {
    private final MapActor actor;
    public ActorAppearanceChanged(MapActor actor){this.actor = actor;}
    public MapActor actor(){return actor;}
}
