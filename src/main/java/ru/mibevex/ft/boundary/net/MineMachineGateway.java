/*
 * A guard roster query, and one machine call with mode, map, side, install and request ids, and a
 * partners array.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия шахтной машины. */
public interface MineMachineGateway {
    void requestMineGuardRoster();

    void mineMachine(
            int mode, int mapId, int side, String installId, String requestId, int[] partners);
}
