/*
 * Equipment forging, recasting with a boolean locks array, and upgrading, keyed by role and
 * sub-type, plus an argument-free upgrade-time clear.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия ковки. */
public interface ForgeGateway {
    void sendForgeEquip(boolean overWorn, int subType, int blueprintPos, int roleId, boolean protect);

    void sendRecastEquip(int roleId, int subType, int mode, boolean[] locks);

    void sendUpgradeEquip(int roleId, int subType);

    void sendClearUpgradeTime();
}
