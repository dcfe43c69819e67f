package ru.mibevex.ft.boundary.net;

/** Исходящие действия ковки. */
public interface ForgeGateway {
    void sendForgeEquip(boolean equipped, int bag, int idx, int stone, boolean autoBuy);

    void sendRecastEquip(int slot, int bag, int idx, boolean[] locks);

    void sendUpgradeEquip(int bag, int idx);

    void sendClearUpgradeTime();
}
