package ru.mibevex.ft.boundary.domain.usecase;

/** The session side of the AFK state of our own actor. */
public interface AfkUseCase {

    /** The actor state value for AFK. */
    int STATE_AFK = 2;

    /** A fresh map-info line arrived. */
    void onMapInfo();

    /** The player toggled the AFK state. */
    void toggle();

    /** An actor changed state. */
    void onActorUpdate(String actorId, int state);

    /** The server id naming our own actor. */
    void setOwnActor(String ownActorId);
}
