package ru.mibevex.ft.domain.event;

/**
 * Carries whether the change came with the player's own mission snapshot.
 */
public final class MissionsChanged implements DomainEvent {
    private final boolean actorSnapshot;
    public MissionsChanged(boolean actorSnapshot){this.actorSnapshot = actorSnapshot;}
    public boolean actorSnapshot(){return actorSnapshot;}
}
