package ru.mibevex.ft.boundary.net;

/**
 * Enter takes a floor; leave takes no argument at all.
 */
public interface TowerGateway {

    void sendEnterTowerFloor(int floor);

    void sendLeaveTowerFloor();
}
