package ru.mibevex.ft.boundary.net;

/**
 * Three claim requests, each identified only by a config id.
 */
public interface OpenServerGateway {

    void sendRechargeClaim(int cfgId);

    void sendFightRankClaim(int cfgId);

    void sendLevelRaceClaim(int cfgId);
}
