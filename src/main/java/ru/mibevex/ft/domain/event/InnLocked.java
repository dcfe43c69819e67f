package ru.mibevex.ft.domain.event;

/**
 * Names the mission that opens the inn; the name is stored as given.
 */
public final class InnLocked implements DomainEvent {
    private final String missionName;
    public InnLocked(String missionName){this.missionName = missionName;}
    public String missionName(){return missionName;}
}
