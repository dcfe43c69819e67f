package ru.mibevex.ft.domain.event;

/**
 * Carries the id and the name of the inspected player.
 */
public final class OpponentShown implements DomainEvent {
    private final String actorId;
    private final String actorName;
    public OpponentShown(String actorId, String actorName){this.actorId = actorId; this.actorName = actorName;}
    public String actorId(){return actorId;}
    public String actorName(){return actorName;}
}
