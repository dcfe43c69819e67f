/*
 * Accepts a mission at an NPC id, or drops or finishes one, always by mission id.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие пакеты системы миссий. */
public interface MissionGateway {
    void sendAcceptMission(int npcId, int missionId);

    void sendDropMission(int missionId);

    void sendFinishMission(int missionId);
}
