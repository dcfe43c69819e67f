package ru.mibevex.ft.boundary.net;

/** Исходящие действия фермы. */
public interface FarmGateway {
    void sendFarmPlant(int slotIndex, int seedCode, int warehouseCell);

    void sendFarmComplete(int slotIndex, int method);

    void sendFarmUp();

    void sendFarmSeedRefresh(int slotIndex);
}
