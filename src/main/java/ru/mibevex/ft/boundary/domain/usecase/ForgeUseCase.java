package ru.mibevex.ft.boundary.domain.usecase;

public interface ForgeUseCase {

    void upgrade(int roleId, int subType);

    /** Forges a worn item. */
    void forgeWorn(int roleId, int subType, int blueprintPos, boolean protect);

    void recast(int roleId, int subType, int mode, boolean[] locks);

    /** Forges an item in the bag. */
    void forgeInBag(int blueprintPos, boolean protect);

    /**
     * Takes no slot, so it is not tied to any one item.
     */
    void clearCooldown();
}
