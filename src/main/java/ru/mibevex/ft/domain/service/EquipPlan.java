package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.StarKeyConfig;

/** Pure merge/equip rules for star keys. */
public final class EquipPlan {

    /**
     * The codes are distinct but not in declaration order: NO_SILVER is 9 and NO_ROOM is 10.
     */
    public static final int OK = 0;
    public static final int SLOT_LOCKED = 1;
    public static final int CELL_LOCKED = 2;
    public static final int CELL_TAKEN = 3;
    public static final int NOT_EQUIPPABLE = 4;
    public static final int INCOMPATIBLE = 5;
    /** The key being placed has a higher type than the occupant. */
    public static final int WORSE_EATS_BETTER = 6;
    /** The bag holds no second key to combine with. */
    public static final int NOTHING_TO_MERGE = 7;
    /** The level is below the one combining opens at. */
    public static final int LEVEL = 8;
    /** Nothing is left under the purchase limit. */
    public static final int NO_ROOM = 10;
    /** Not enough silver for the purchase. */
    public static final int NO_SILVER = 9;
    /** The count is below one or above the purchase limit. */
    public static final int OVER_LIMIT = 11;

    private EquipPlan() { }

    /**
     * Why a star key may not be placed into a slot, or {@link #OK}.
     *
     * @param moving   the item being placed
     * @param occupant the slot's current occupant, or {@code null} when the slot is empty
     * @param slot     the slot the item is going into
     * @param cap      the number of usable slots
     */
    public static int canEquip(StarKeyConfig moving, StarKeyConfig occupant, int slot, int cap) {
        // The slot is checked before the moving item, so a locked slot is reported even when
        // nothing moves.
        if (slot < 0 || slot >= cap) return SLOT_LOCKED;
        if (moving == null) return NOT_EQUIPPABLE;

        if (occupant == null) {
            // An empty slot takes a key or an item of type -1.
            return (moving.isKey() || moving.type() == -1) ? OK : NOT_EQUIPPABLE;
        }

        // An occupant that is not a key takes nothing.
        if (!occupant.isKey()) return INCOMPATIBLE;

        // An item of type -1 goes onto any key occupant, without the type comparison.
        if (moving.type() == -1) return OK;
        if (!moving.isKey()) return INCOMPATIBLE;
        // Placing type 3 onto type 2 is refused, while equal or lower types are allowed.
        if (moving.type() > occupant.type()) return WORSE_EATS_BETTER;
        return OK;
    }

    /** Whether placing a key merges it with an occupant, which is the case whenever the slot is taken. */
    public static boolean isMerge(StarKeyConfig occupant) {
        // This is meaningful only after canEquip returned OK for the same occupant.
        return occupant != null;
    }

    /** Why a key may not be unequipped into bag cell {@code slot}, or {@link #OK}. */
    public static int canUnequip(int slot, int cap, boolean occupied) {
        // The range is checked before occupancy, so a locked cell wins over a taken one.
        int cell = cell(slot, cap);
        if (cell != OK) return cell;
        return occupied ? CELL_TAKEN : OK;
    }

    /** Why a key may not be moved to bag cell {@code index}, or {@link #OK}. Moving onto its own cell is allowed. */
    public static int canMove(int index, int cap, boolean occupied, boolean same) {
        int cell = cell(index, cap);
        if (cell != OK) return cell;
        // Moving onto its own cell passes even though that cell counts as occupied.
        if (same) return OK;
        return occupied ? CELL_TAKEN : OK;
    }

    /** Why two bag items may not be combined, or {@link #OK}. Two keys combine, and a key combines with an item of type -1 either way. */
    public static int canCombine(StarKeyConfig target, StarKeyConfig material) {
        if (target == null || material == null) return INCOMPATIBLE;
        boolean keyKey = target.isKey() && material.isKey();
        boolean keyExp = target.type() == -1 && material.isKey();
        // Two items of which neither is a key never combine.
        boolean expKey = target.isKey() && material.type() == -1;
        return (keyKey || keyExp || expKey) ? OK : INCOMPATIBLE;
    }

    /** Pre-flights combining every key: the level is checked only when it is known and an opening level is set. */
    public static int canCombineAll(int keysInBag, int masterLevel, int combineBaseLevel, boolean known) {
        // An unknown level or an opening level of 0 or less skips the level check.
        if (known && combineBaseLevel > 0 && masterLevel < combineBaseLevel) return LEVEL;
        // With one key or none there is nothing to combine with.
        return keysInBag <= 1 ? NOTHING_TO_MERGE : OK;
    }

    /**
     * Pre-flights buying {@code count} items: the count against the limit when the limit is known, then the silver.
     *
     * @param count  how many to buy
     * @param cap    how many may still be bought
     * @param known  whether {@code cap} is known
     * @param silver the silver carried
     * @param price  the price of one, or 0 or less when unknown
     */
    public static int canBuyExp(int count, int cap, boolean known, long silver, int price) {
        if (count < 1) return OVER_LIMIT;
        if (known) {
            // A spent limit reports NO_ROOM before the count is compared, not OVER_LIMIT.
            if (cap < 1) return NO_ROOM;
            if (count > cap) return OVER_LIMIT;
        }
        // A price of 1000 for 5 needs 5000 silver, computed in long. An unknown price skips the
        // silver check.
        if (price > 0 && silver < (long) price * count) return NO_SILVER;
        return OK;
    }

    private static int cell(int slot, int cap) {
        // This is the same range check as the slot check in canEquip, reported as CELL_LOCKED.
        if (slot < 0 || slot >= cap) return CELL_LOCKED;
        return OK;
    }
}
