package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ForgeCosts;
import ru.mibevex.ft.domain.entity.ForgeRecipe;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** A forge recipe read against the bag: materials, the blocked line, the gold cost and the refusal
 *  to act, in one place. */
public final class ForgePlan {

    /**
     * One material row of the plan: what the recipe asks for against what the bag holds.
     */
    public static final class Line {
        private final int itemId;
        private final int need;
        private final int have;
        private final boolean critical;          // a shortfall here blocks the forge

        Line(int itemId, int need, int have, boolean critical) {
            this.itemId = itemId;
            this.need = need;
            this.have = have;
            this.critical = critical;
        }

        public int itemId() {
            return itemId;
        }

        public int need() {
            return need;
        }

        public int have() {
            return have;
        }

        public boolean critical() {
            return critical;
        }

        public boolean enough() {
            return have >= need;
        }

        public int missing() {
            // Never negative; a surplus counts as 0 missing.
            return Math.max(0, need - have);
        }
    }

    /** Why a forge strike would be refused. */
    public enum Refusal { NONE, NO_BLUEPRINT, BLOCKED, NOTHING_TO_BUY, SHORT, DARK_GEAR, VIP, GOLD }

    private final ForgeRecipe recipe;
    private final List<Line> lines;
    private final boolean darkGear;

    private ForgePlan(ForgeRecipe r, List<Line> l, boolean d) {
        recipe = r;
        lines = l;
        darkGear = d;
    }

    /**
     * Plan from a recipe and the bag. The base item is never an ingredient.
     *
     * @param recipe   the forge recipe
     * @param bag      the live bag
     * @param baseId   the base item laid on the bench, or 0
     */
    public static ForgePlan of(ForgeRecipe recipe, Bag bag, int baseId) {
        return of(recipe, bag, baseId, null, null);
    }

    /**
     * Plan from a recipe and the bag. The base item is never an ingredient, and the blueprint stays
     * the last line.
     *
     * @param recipe    the forge recipe
     * @param bag       the live bag
     * @param baseId    the base item laid on the bench, or 0
     * @param result    the forged item, or null
     * @param blueprint the blueprint item, or null
     */
    public static ForgePlan of(
            ForgeRecipe recipe,
            Bag bag,
            int baseId,
            ItemConfig result,
            ItemConfig blueprint) {
        List<Line> out = new ArrayList<>();
        boolean darkGear = result != null && result.isDarkGear();
        // With no recipe the plan has no lines, is blocked and is never complete.
        if (recipe == null) return new ForgePlan(null, out, darkGear);
        for (int i = 0; i < recipe.size(); i++) {
            int item = recipe.itemAt(i);
            // Reads as item == baseId || (i == 0 && legacyBase(...)), because && binds tighter
            // than ||.
            if (item == baseId || i == 0
                    && PetForgeDrops.legacyBase(recipe.finalItemId(), baseId)) continue;
            // The first ingredient blocks only when no base item is laid.
            boolean critical = baseId == 0 && i == 0;
            out.add(new Line(item, recipe.countAt(i), count(bag, item), critical));
        }
        if (blueprint != null) {
            // The blueprint is appended after the ingredients, needs exactly one, and always
            // blocks when absent.
            out.add(new Line(blueprint.id(), 1, count(bag, blueprint.id()), true));
        }
        return new ForgePlan(recipe, out, darkGear);
    }

    /** How much of a product is held, summing the stacks. */
    public static int count(Bag bag, int productId) {
        if (bag == null) return 0;
        int n = 0;
        for (Item it : bag.items())
            if (it != null && it.itemId() == productId) n += Math.max(it.num(), 1);
        return n;
    }

    public ForgeRecipe recipe() {
        return recipe;
    }

    public List<Line> lines() {
        return lines;
    }

    /** Every ingredient already in the bag. */
    public boolean complete() {
        // False without a recipe even though the empty line list would otherwise pass.
        if (recipe == null) return false;
        for (Line l : lines) if (!l.enough()) return false;
        return true;
    }

    /** A critical line is short, or there is no recipe. */
    public boolean blocked() {
        for (Line l : lines)
            if (l.critical && !l.enough()) return true;
        // Critical lines are checked first, so a short blueprint blocks even with a recipe.
        return recipe == null;
    }

    /** Units still to buy, critical lines aside. */
    public int missingUnits() {
        int n = 0;
        // Critical lines are never bought, so their shortfall is not priced.
        for (Line l : lines) if (!l.critical) n += l.missing();
        return n;
    }

    /** What buying the missing materials spends in gold, plus the protection cost when chosen. */
    public int goldCost(int goldPerUnit, int protectionCost, boolean protect) {
        // For example, 3 missing units at 20 gold with protection costing 50 come to 110.
        return missingUnits() * goldPerUnit + (protect ? protectionCost : 0);
    }

    /** Whether the forged item is dark gear. */
    public boolean darkGear() {
        return darkGear;
    }

    /** True when this item may be laid on the bench as input for a dark gear forge; type 2 never is. */
    public boolean darkSetInput(ItemConfig item) {
        // Item types other than 2 count only when the forged item is dark gear.
        return item != null && item.type() != 2 && darkGear;
    }

    /**
     * Why a forge strike is refused, named. {@code withGold} buys missing materials with gold;
     * {@code protect} adds forge protection.
     *
     * @param gold the player's held gold
     */
    public Refusal refusal(boolean withGold, boolean blueprint, boolean protect, int vip,
            int gold, ForgeCosts costs) {
        // The first matching refusal wins, so the order of these checks decides which reason is
        // shown.
        if (recipe == null || !blueprint) return Refusal.NO_BLUEPRINT;
        if (blocked()) return Refusal.BLOCKED;
        // With everything held, paying gold for materials has nothing to buy; otherwise only the
        // protection cost is checked.
        if (complete()) return withGold ? Refusal.NOTHING_TO_BUY
                : gold < (protect ? costs.forgeProtectGold() : 0) ? Refusal.GOLD : Refusal.NONE;
        if (darkGear) return Refusal.DARK_GEAR;                // dark gear materials are never bought
        if (!withGold) return Refusal.SHORT;
        // VIP is checked before gold, so a low VIP shows VIP even when gold is also short.
        if (vip < costs.materialVip()) return Refusal.VIP;
        // Gold must cover the bought materials plus protection when chosen.
        if (gold < goldCost(costs.materialGold(), costs.forgeProtectGold(), protect)) {
            return Refusal.GOLD;
        }
        return Refusal.NONE;
    }
}
