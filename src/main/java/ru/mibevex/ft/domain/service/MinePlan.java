/*
 * Prices and purchase checks for three mine modes. Silver grows 10% with each use already counted
 * in the daily limits, gold and quick use fixed gold costs, and quick is gated by VIP level.
 * `refusal` checks VIP, then the daily limit, then funds, pricing through `price`.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.DailyLimits;
import ru.mibevex.ft.domain.entity.MineCosts;
import ru.mibevex.ft.domain.entity.PlayerStats;

public final class MinePlan {
    public static final int SILVER = 0;
    public static final int GOLD = 1;
    public static final int QUICK = 2;
    public static final int MODES = 3;

    private static final double SILVER_STEP = 0.1;

    public enum Refusal { NONE, LIMIT, NO_SILVER, NO_GOLD, NO_VIP }

    private MinePlan() {}

    public static int price(int mode, MineCosts costs, DailyLimits limits) {
        if (costs == null) return 0;
        switch (mode) {
            // Null limits count as zero uses, so the base silver price applies.
            case SILVER: return escalatedSilver(costs.silver(), limits == null ? 0 : limits.used(SILVER));
            case GOLD: return costs.gold();
            case QUICK: return costs.quickGold();
            default: return 0;
        }
    }

    public static int escalatedSilver(int base, int usedCount) {
        if (base <= 0) return 0;
        int copies = Math.max(0, usedCount);
        // Base 1000 after 3 uses gives 1000 × 1.3 = 1300. Negative counts act as 0.
        return (int) Math.round(base * (1 + SILVER_STEP * copies));
    }

    public static boolean quickVisible(MineCosts costs, PlayerStats stats) {
        return costs != null && stats != null && stats.vip() >= costs.quickVip();
    }

    public static Refusal refusal(int mode, MineCosts costs, DailyLimits limits, PlayerStats stats) {
        if (mode == QUICK && !quickVisible(costs, stats)) return Refusal.NO_VIP;
        // The daily limit is enforced only when the limits report themselves known.
        if (limits != null && limits.known() && limits.remaining(mode) <= 0) return Refusal.LIMIT;
        int price = price(mode, costs, limits);
        if (mode == SILVER) return (stats == null ? 0L : stats.silver()) >= price ? Refusal.NONE : Refusal.NO_SILVER;
        // Gold and quick both pay in gold. Null stats count as zero funds, and an unknown mode
        // prices at 0, so it is never refused here.
        return (stats == null ? 0 : stats.gold()) >= price ? Refusal.NONE : Refusal.NO_GOLD;
    }
}
