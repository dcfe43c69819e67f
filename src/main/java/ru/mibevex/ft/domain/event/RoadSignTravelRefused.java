package ru.mibevex.ft.domain.event;

/**
 * Carries the refusal status and the map the travel was meant for.
 */
public final class RoadSignTravelRefused implements DomainEvent {
    private final int status;
    private final int targetMapId;
    public RoadSignTravelRefused(int status, int targetMapId){this.status = status; this.targetMapId = targetMapId;}
    public int status(){return status;}
    public int targetMapId(){return targetMapId;}
}
