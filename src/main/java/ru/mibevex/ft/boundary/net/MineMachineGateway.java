package ru.mibevex.ft.boundary.net;

/** Исходящие действия шахтной машины. */
public interface MineMachineGateway {
    void requestMineGuardRoster();

    void mineMachine(
            int oreKind, int mode, int quantity, String machineId, String resourceStamp, int[] values);
}
