/*
 * sendDailyStateQuery defaults to doing nothing, so implementations may skip it; the other six
 * sends are abstract.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия арены. */
public interface GrinderGateway {
    default void sendDailyStateQuery() {}

    void sendJoin();

    void sendLeave();

    void sendHeal();

    void sendFightView(long fightId);

    void sendInspire(boolean ten);

    void sendDeathSeen();
}
