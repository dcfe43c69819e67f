package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.FarmCosts;
import ru.mibevex.ft.domain.entity.FarmLand;
import ru.mibevex.ft.domain.entity.FarmState;
import ru.mibevex.ft.domain.entity.Farmer;

/** The arithmetic and the refusals of the farm. */
public final class FarmPlan {

    /** Why an action was refused. {@code NONE} means it may be sent. */
    public enum Refusal { NONE, NO_ROLES, SILVER_LIMIT, GOLD_LIMIT, NO_LAND, NO_PARTNERS, NO_GOLD }

    /** One minute in milliseconds. */
    private static final long MINUTE_MS = 60_000L;

    /** The base of the land unlock price. */
    private static final int UNLOCK_BASE_GOLD = 10;

    private FarmPlan() { }

    /** Whether sowing may be sent, and why not if not. */
    public static Refusal seedRefusal(int plotType, FarmState farm, FarmCosts costs,
                                      FarmLand target, int chosenPartners) {
        // No chosen partner refuses before any limit or land check.
        if (chosenPartners < 1) return Refusal.NO_ROLES;

        // The seed type's daily limits are checked before the selected land.
        if (plotType == 1 && farm.silverUsed() >= costs.silverLimit()) return Refusal.SILVER_LIMIT;
        // Reaching a limit exactly refuses. Plot type 1 checks silver, 2 checks gold, and other
        // types skip both.
        if (plotType == 2 && farm.goldUsed() >= costs.goldLimit()) return Refusal.GOLD_LIMIT;

        // Land state 1 is the empty state, the same one firstEmpty looks for.
        if (target == null || target.state() != 1) return Refusal.NO_LAND;

        if (plotType == 0 && chosenPartners <= 0) return Refusal.NO_PARTNERS;

        return Refusal.NONE;
    }

    /** The position of the first empty land, or -1. */
    public static int firstEmpty(FarmState farm) {
        for (FarmLand land : farm.lands()) {
            // The first empty land in list order wins, not the smallest position.
            if (land.state() == 1) return land.position();
        }
        return -1;
    }

    /** The land unlock price: {@code 10 * (1 << position)}, and 10 for position 0 or less. */
    public static int unlockCost(int order) {
        // Position 1 costs 20 and position 3 costs 80.
        return order <= 0 ? UNLOCK_BASE_GOLD : UNLOCK_BASE_GOLD * (1 << order);
    }

    /** One gold per remaining minute, rounded up. */
    public static int clearCost(long remainingMs) {
        if (remainingMs <= 0) return 0;
        // Partial minutes round up: 60 001 ms costs 2 gold, 60 000 ms costs 1.
        return (int) ((remainingMs + MINUTE_MS - 1) / MINUTE_MS);
    }

    /** Refuses a payment the gold cannot cover. */
    public static Refusal goldRefusal(long gold, int cost) {
        return gold >= cost ? Refusal.NONE : Refusal.NO_GOLD;
    }

    /** The farmer's reward: tier multiplier times the farmer's cost times the partner level, which counts as 1 when unset. */
    public static long reward(FarmCosts costs, Farmer farmer, int tier, int partnerLevel) {
        if (farmer == null) return 0;
        long level = partnerLevel <= 0 ? 1 : partnerLevel;
        // Multiplier 2, cost 50 and an unset level give 100. The cast to long comes before
        // multiplying.
        return (long) costs.tierMultiplier(tier) * farmer.getCost() * level;
    }

    /** How much of a limit is left, clamped at zero. */
    public static int left(int used, int limit) {
        int l = limit - used;
        // Usage above the limit gives 0, not a negative.
        return l < 0 ? 0 : l;
    }
}
