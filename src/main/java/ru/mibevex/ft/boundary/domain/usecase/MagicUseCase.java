package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;

/**
 * equip takes roleId, bagIndex and slot in that order, all as ints. whyCannotEquip returns its
 * reason as a String.
 */
public interface MagicUseCase {
    void onStones(int bagSize, boolean replace, List<MagicStone> stones);

    List<MagicStone> stones();

    int bagSize();

    void equip(int roleId, int bagIndex, int slot);

    void unequip(int roleId, int slot);

    void swap(int roleId, int fromSlot, int toSlot);

    void destroy(int position);

    void inlayRune(int roleId, int slotId, int bagIndex);

    void removeRune(int roleId, int slotId);

    void upgrade(int roleId, int slotId);

    void upgradeRuneRing(int roleId, int slotId, int ringPosition);

    String whyCannotEquip(Partner partner, MagicStone stone, int targetSlot);
}
