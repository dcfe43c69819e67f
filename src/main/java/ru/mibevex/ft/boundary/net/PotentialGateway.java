package ru.mibevex.ft.boundary.net;

/**
 * One request carries the role id, the item id and a mode together.
 */
public interface PotentialGateway {

    void sendPotential(int roleId, int itemId, int mode);
}
