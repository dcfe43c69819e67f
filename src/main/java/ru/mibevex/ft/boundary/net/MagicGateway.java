/*
 * Magic upgrade, equip from bag, unequip, destroy by position, and slot swap, plus rune inlay,
 * removal and ring upgrade. Seven of the eight calls take a roleId; destroy takes only a position.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия магии и рун. */
public interface MagicGateway {
    void sendMagicUpgrade(int roleId, int slotId);

    void sendMagicUnequip(int roleId, int slotId);

    void sendMagicEquip(int roleId, int bagIndex, int slotId);

    void sendMagicDestroy(int position);

    void sendMagicSwap(int roleId, int fromSlot, int toSlot);

    void sendRuneInlay(int roleId, int slotId, int bagIndex);

    void sendRuneRemove(int roleId, int slotId);

    void sendRuneRingUpgrade(int roleId, int slotId, int ringPosition);
}
