package ru.mibevex.ft.boundary.domain.usecase;

public interface ForgeUseCase {

    void upgrade(int slot, int guid);

    /** Forges a worn item. */
    void forgeWorn(int slot, int warcraftId, int gemType, boolean singleSelected);

    void recast(int slot, int warcraftId, int flags, boolean[] slots);

    /** Forges an item in the bag. */
    void forgeInBag(int slot, boolean success);

    /**
     * Takes no slot, so it is not tied to any one item.
     */
    void clearCooldown();
}
