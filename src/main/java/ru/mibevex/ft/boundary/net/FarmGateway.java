/*
 * Farm requests keyed by position and type: planting for a role, completing, an upgrade and a seed
 * refresh.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия фермы. */
public interface FarmGateway {
    void sendFarmPlant(int roleId, int position, int type);

    void sendFarmComplete(int position, int type);

    void sendFarmUp();

    void sendFarmSeedRefresh(int type);
}
