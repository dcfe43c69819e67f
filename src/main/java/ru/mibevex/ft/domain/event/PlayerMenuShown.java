package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.MapActor;

/**
 * Carries the player the menu was opened for; the reference is stored as given.
 */
public final class PlayerMenuShown implements DomainEvent {
    private final MapActor actor;
    public PlayerMenuShown(MapActor actor){this.actor = actor;}
    public MapActor actor(){return actor;}
}
