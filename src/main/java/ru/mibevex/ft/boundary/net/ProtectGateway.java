/*
 * Two argument-free requests: finish the current fight, or start the next wave.
 */
package ru.mibevex.ft.boundary.net;

public interface ProtectGateway {

    void sendFinishFight();

    void sendNextWave();
}
