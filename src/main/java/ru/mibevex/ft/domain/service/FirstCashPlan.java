package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.FirstCashScreen;
import ru.mibevex.ft.domain.entity.FirstCashState;

/** Screens and buttons of the three first-recharge gift tiers. */
public final class FirstCashPlan {

    /** Recharge each later tier waits for, ascending. */
    public static final long RECHARGE_MIRA = 100;
    public static final long RECHARGE_VIP4 = 1000;

    /** Hero level the later tiers wait for. */
    public static final int LEVEL_GATE = 30;

    /**
     * Ranks reported per screen: 0 for the first tier, 100 and 101 for the later two.
     */
    public static final int RANK_FIRST_GIFT = 0;
    public static final int RANK_MIRA = 100;
    public static final int RANK_VIP4 = 101;

    private FirstCashPlan() {}

    /** Rank reported for {@code screen}. */
    public static int rank(FirstCashScreen screen) {
        // Any screen other than SECOND and THIRD, FIRST included, reports the first tier's rank.
        switch (screen) {
            case SECOND: return RANK_MIRA;
            case THIRD:  return RANK_VIP4;
            default:     return RANK_FIRST_GIFT;
        }
    }

    /** Recharge a tier waits for; any recharge opens the first. */
    public static long threshold(FirstCashScreen screen) {
        // With a threshold of 1, a hero who never recharged (maxGoldAgo 0) sees PAYMENT on the
        // first tier.
        switch (screen) {
            case SECOND: return RECHARGE_MIRA;
            case THIRD:  return RECHARGE_VIP4;
            default:     return 1;          // any pay
        }
    }

    /** Button for a screen, read off that tier's own claim flag. */
    public static Action button(FirstCashScreen screen, FirstCashState state) {
        // The recharge gate comes before any flag is read. For example, SECOND with maxGoldAgo 99
        // offers PAYMENT even if flag2 is set.
        if (state == null || state.maxGoldAgo() < threshold(screen)) return Action.PAYMENT;
        int flag;
        if (screen == FirstCashScreen.SECOND) flag = state.flag2();
        else if (screen == FirstCashScreen.THIRD) flag = state.flag3();
        else flag = state.flag();
        // A flag of 0 means unclaimed; any other value counts as claimed.
        return flag == 0 ? Action.CLAIM : Action.CLAIMED;
    }

    /** What the gift button offers. */
    public enum Action { PAYMENT, CLAIM, CLAIMED }

    /** Screen for a hero: the first tier until it is claimed and the level gate is reached, then the
     *  second until enough was recharged and it is claimed, then the third. */
    public static FirstCashScreen screen(int flag, int flag2, int flag3, long maxGoldAgo, int level) {
        // Checked first, so a hero below level 30 stays on FIRST whatever the later flags and
        // recharge say.
        if (flag == 0 || level < LEVEL_GATE) return FirstCashScreen.FIRST;
        // RECHARGE_VIP4 is never tested here, so THIRD can show below 1000 recharged;
        // button(THIRD, state) then offers PAYMENT.
        if (maxGoldAgo < RECHARGE_MIRA || flag2 == 0) return FirstCashScreen.SECOND;
        // An unclaimed third tier shows only at or above the level gate.
        return flag3 == 0 ? (level >= LEVEL_GATE ? FirstCashScreen.THIRD : FirstCashScreen.SECOND) : FirstCashScreen.THIRD;
    }

    /** Screen for a hero from the whole {@link FirstCashState}. */
    public static FirstCashScreen screen(FirstCashState state) {
        // No state yet means the first tier.
        return state == null ? FirstCashScreen.FIRST : screen(state.flag(), state.flag2(), state.flag3(), state.maxGoldAgo(), state.heroLevel());
    }

    /** Button from a claim flag and the recharged amount. */
    public static Action button(int flag, long maxGoldAgo) {
        // Any positive recharge passes, regardless of tier thresholds.
        if (maxGoldAgo <= 0) return Action.PAYMENT;
        return flag == 0 ? Action.CLAIM : Action.CLAIMED;
    }

    /** Button from the whole {@link FirstCashState}, using the first tier's flag. */
    public static Action button(FirstCashState state) {
        if (state == null) return Action.PAYMENT;
        return button(state.flag(), state.maxGoldAgo());
    }
}
