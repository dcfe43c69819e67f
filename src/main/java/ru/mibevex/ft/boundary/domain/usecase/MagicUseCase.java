package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.MagicStone;
import ru.mibevex.ft.domain.entity.Partner;

/**
 * equip takes bagIndex, partnerId and slot in that order, all as ints. whyCannotEquip returns its
 * reason as a String.
 */
public interface MagicUseCase {
    void onStones(int channel, boolean resetBag, List<MagicStone> stones);

    List<MagicStone> stones();

    int bagSize();

    void equip(int bagIndex, int partnerId, int slot);

    void unequip(int partnerId, int slot);

    void swap(int fromBag, int fromPot, int toPot);

    void destroy(int index);

    void inlayRune(int runIndex, int runIndex2, int runId);

    void removeRune(int runIndex, int runIndex2);

    void upgrade(int runIndex, int index);

    void upgradeRuneRing(int runIndex, int runIndex2, int index);

    String whyCannotEquip(Partner partner, MagicStone stone, int targetSlot);
}
