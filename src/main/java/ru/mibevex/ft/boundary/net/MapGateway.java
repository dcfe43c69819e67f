/*
 * Two join requests by map id: a test join and a regular join.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия карты. */
public interface MapGateway {
    void sendTestJoinMap(int mapId);

    void sendMapJoin(int mapId);
}
