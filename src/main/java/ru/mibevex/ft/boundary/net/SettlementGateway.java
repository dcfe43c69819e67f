package ru.mibevex.ft.boundary.net;

/**
 * Sends one settlement request identified by sid.
 */
public interface SettlementGateway {

    void sendSettlement(int sid);
}
