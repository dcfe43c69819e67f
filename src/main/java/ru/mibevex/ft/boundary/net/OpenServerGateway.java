package ru.mibevex.ft.boundary.net;

/**
 * Three claim requests, each identified only by a tier.
 */
public interface OpenServerGateway {

    void sendRechargeClaim(int tier);

    void sendFightRankClaim(int tier);

    void sendLevelRaceClaim(int tier);
}
