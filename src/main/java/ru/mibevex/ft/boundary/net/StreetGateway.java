package ru.mibevex.ft.boundary.net;

/**
 * The attack takes an int shop id while the fight view takes a long time.
 */
public interface StreetGateway {

    void sendEnterStreet(int streetId);

    void sendLeaveStreet();

    /** {@code force} — расходник вместо обычной атаки. */
    void sendStreetAttack(int shopId, boolean force);

    void sendStreetViewFight(long time);
}
