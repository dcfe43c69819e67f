package ru.mibevex.ft.domain.event;

/**
 * Carries the id of the completed mission.
 */
public final class MissionCompleted implements DomainEvent {
    private final int missionId;
    public MissionCompleted(int missionId){this.missionId = missionId;}
    public int missionId(){return missionId;}
}
