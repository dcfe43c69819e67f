package ru.mibevex.ft.boundary.net;

/**
 * One request carries the slot, its identifier and a count together.
 */
public interface PotentialGateway {

    void sendPotential(int slot, int slotIdent, int count);
}
