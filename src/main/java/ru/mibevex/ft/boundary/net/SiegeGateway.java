/*
 * Siege requests; only the fight view carries data, a long fight id.
 */
package ru.mibevex.ft.boundary.net;

public interface SiegeGateway {

    void sendSiegeFightView(long fightId);

    void sendSiegeClearAttackCooldown();

    void sendSiegeRevive();

    void sendSiegeBattleClosed();

    void sendSiegeJoin();

    void sendSiegeLeave();
}
