package ru.mibevex.ft.boundary.net;

/**
 * The attack uses an int uid while the fight view takes a long uid.
 */
public interface StreetGateway {

    void sendEnterStreet(int streetId);

    void sendLeaveStreet();

    /** {@code useProps} — расходник вместо обычной атаки. */
    void sendStreetAttack(int uid, boolean useProps);

    void sendStreetViewFight(long uid);
}
