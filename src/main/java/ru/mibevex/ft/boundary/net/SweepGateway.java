package ru.mibevex.ft.boundary.net;

public interface SweepGateway {

    /**
     * autoSale travels with the instance id in the same call.
     */
    void sendSweepBattle(int instanceId, boolean autoSale);
}
