package ru.mibevex.ft.boundary.net;

/**
 * Enter takes a tower id; leave takes no argument at all.
 */
public interface TowerGateway {

    void sendEnterTowerFloor(int towerId);

    void sendLeaveTowerFloor();
}
