package ru.mibevex.ft.boundary.net;

/**
 * Sends one settlement request identified by mapId.
 */
public interface SettlementGateway {

    void sendSettlement(int mapId);
}
