package ru.mibevex.ft.domain.event;

/**
 * Names the actor who sent the duel invite by id and name; both are stored as given.
 */
public final class DuelInviteReceived implements DomainEvent {
    private final String actorId;
    private final String actorName;

    public DuelInviteReceived(String actorId, String actorName){
        this.actorId = actorId;
        this.actorName = actorName;
    }

    public String actorId(){return actorId;}
    public String actorName(){return actorName;}
}
