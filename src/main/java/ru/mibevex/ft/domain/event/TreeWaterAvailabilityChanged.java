package ru.mibevex.ft.domain.event;

/**
 * Carries a tree owner's id and whether friends may water the tree now.
 */
public final class TreeWaterAvailabilityChanged implements DomainEvent {
    private final String actorId;
    private final boolean allowed;
    public TreeWaterAvailabilityChanged(String actorId, boolean allowed){this.actorId = actorId; this.allowed = allowed;}
    public String actorId(){return actorId;}
    public boolean allowed(){return allowed;}
}
