/*
 * Validates a guild contribution of silver, gold or mate (types 0, 1, 2) against the player's
 * wallet, converts the input with wireNum, previews its effect and reports guild level progress.
 * Silver is entered in steps of 10,000, while gold and mate are entered one unit at a time.
 * refusal should pass before wireNum is used, since its silver cap keeps the converted amount
 * within an int. preview and progress ignore the wallet and only compute display values.
 */
package ru.mibevex.ft.domain.service;

import java.util.function.IntFunction;

import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildLevel;
import ru.mibevex.ft.domain.entity.PlayerStats;

/**
 * Правила взноса в гильдию: тип 0 — серебро, 1 — золото, 2 — mate.
 */
public final class GuildContributePlan {
    public static final int MAX_LEVEL = 10;

    public static final int SILVER_STEP = 10_000;
    public static final int POINTS_PER_SILVER_STEP = 10;
    /**
     * 214,748 steps are 2,147,480,000 silver, the largest whole step count that still fits in an
     * int; 214,749 would not.
     */
    public static final int MAX_SILVER_INPUT = 214_748;
    public static final int POINTS_PER_GOLD = 10;
    public static final int POINTS_PER_MATE = 100;

    public enum Reason {
        NONE, NO_GUILD, UNKNOWN_TYPE, BELOW_ONE,
        SILVER_LIMIT, NO_SILVER, NO_GOLD, NO_MATE
    }

    public static final class Refusal {
        /**
         * Shared result for every accepted contribution; amount and available are 0.
         */
        public static final Refusal NONE = new Refusal(Reason.NONE, 0, 0);

        private final Reason reason;
        /**
         * Requested amount in the type's own units, with silver already multiplied by SILVER_STEP.
         */
        private final long amount;
        /**
         * What the wallet holds, or for SILVER_LIMIT the largest silver allowed.
         */
        private final long available;

        private Refusal(Reason reason, long amount, long available) {
            this.reason = reason;
            this.amount = amount;
            this.available = available;
        }

        public Reason reason() {
            return reason;
        }

        public boolean refused() {
            return reason != Reason.NONE;
        }

        public long amount() {
            return amount;
        }

        public long available() {
            return available;
        }
    }

    /**
     * The first failing check wins: guild, type, input of at least 1, then the type's cap and
     * balance. A null wallet counts as empty, so every positive input is refused for lack of
     * funds.
     */
    public static Refusal refusal(GuildInfo guild, int type, int input,
                                  PlayerStats wallet) {
        if (guild == null) {
            return new Refusal(Reason.NO_GUILD, 0, 0);
        }
        if (!isType(type)) {
            return new Refusal(Reason.UNKNOWN_TYPE, 0, 0);
        }
        if (input < 1) {
            return new Refusal(Reason.BELOW_ONE, input, 0);
        }
        switch (type) {
            case 0:
                // Computed as a long before the cap test, so the refusal can report the real
                // request; 300,000 steps give 3,000,000,000.
                long requested = (long) input * SILVER_STEP;
                if (input > MAX_SILVER_INPUT) {
                    return new Refusal(Reason.SILVER_LIMIT, requested,
                            (long) MAX_SILVER_INPUT * SILVER_STEP);
                }
                long available = wallet == null ? 0 : wallet.silver();
                return requested <= available ? Refusal.NONE
                        : new Refusal(Reason.NO_SILVER, requested, available);
            // Gold and mate compare the raw input with the balance, one unit per point of input.
            case 1:
                available = wallet == null ? 0 : wallet.gold();
                return input <= available ? Refusal.NONE
                        : new Refusal(Reason.NO_GOLD, input, available);
            default:
                available = wallet == null ? 0 : wallet.playerMate();
                return input <= available ? Refusal.NONE
                        : new Refusal(Reason.NO_MATE, input, available);
        }
    }

    /**
     * Silver input 5 becomes 50,000, while gold and mate pass through unchanged. The product stays
     * in int range only for input up to MAX_SILVER_INPUT.
     */
    public static int wireNum(int type, int input) {
        return type == 0 ? input * SILVER_STEP : input;
    }

    /**
     * Expected effect of a contribution: what the player spends, the contribution points earned,
     * and the gold or mate added to the guild.
     */
    public static final class Preview {
        public static final Preview EMPTY = new Preview(0, 0, 0, 0);

        private final long spend;
        private final long contribution;
        private final long treasuryGold;
        private final long guildMate;

        private Preview(long spend, long contribution, long treasuryGold,
                        long guildMate) {
            this.spend = spend;
            this.contribution = contribution;
            this.treasuryGold = treasuryGold;
            this.guildMate = guildMate;
        }

        public long spend() {
            return spend;
        }

        public long contribution() {
            return contribution;
        }

        public long treasuryGold() {
            return treasuryGold;
        }

        public long guildMate() {
            return guildMate;
        }
    }

    /**
     * Silver input 3 spends 30,000 for 30 points. Gold input 5 spends 5 for 50 points and adds 5
     * to the treasury. Mate input 2 gives 200 points and 2 guild mate. Invalid input or type gives
     * EMPTY.
     */
    public static Preview preview(int type, int input) {
        if (input < 1 || !isType(type)) {
            return Preview.EMPTY;
        }
        long value = input;
        switch (type) {
            case 0:
                return new Preview((long) input * SILVER_STEP,
                        value * POINTS_PER_SILVER_STEP, 0, 0);
            case 1:
                return new Preview(value, value * POINTS_PER_GOLD, value, 0);
            default:
                return new Preview(value, value * POINTS_PER_MATE, 0, value);
        }
    }

    public static final class LevelProgress {
        private final int level;
        private final boolean maxed;
        private final int exp;
        private final int nextExp;
        private final int mate;
        private final int nextMate;

        private LevelProgress(int level, boolean maxed, int exp, int nextExp,
                              int mate, int nextMate) {
            this.level = level;
            this.maxed = maxed;
            this.exp = exp;
            this.nextExp = nextExp;
            this.mate = mate;
            this.nextMate = nextMate;
        }

        public int level() {
            return level;
        }

        public boolean maxed() {
            return maxed;
        }

        public int exp() {
            return exp;
        }

        public int nextExp() {
            return nextExp;
        }

        public int mate() {
            return mate;
        }

        public int nextMate() {
            return nextMate;
        }

        public float expFraction() {
            return fraction(exp, nextExp);
        }

        public float mateFraction() {
            return fraction(mate, nextMate);
        }

        /**
         * Progress bar fill from 0 to 1: full when maxed or no threshold is known, empty when
         * nothing has been collected, otherwise the ratio capped at 1, so 250 of 1,000 gives 0.25.
         */
        private float fraction(long value, long need) {
            if (maxed || need <= 0) {
                return 1f;
            }
            if (value <= 0) {
                return 0f;
            }
            return value < need ? (float) ((double) value / need) : 1f;
        }
    }

    /**
     * Returns null without a guild, or when levels has no row for the current level. At level 10
     * or above no row is read and both bars show full. Otherwise the current level's row supplies
     * nextExp and nextMate.
     */
    public static LevelProgress progress(GuildInfo guild,
                                         IntFunction<GuildLevel> levels) {
        if (guild == null) {
            return null;
        }
        if (guild.level() >= MAX_LEVEL) {
            return new LevelProgress(guild.level(), true, guild.exp(), 0,
                    guild.guildMate(), 0);
        }
        GuildLevel row = levels.apply(guild.level());
        if (row == null) {
            return null;
        }
        return new LevelProgress(guild.level(), false, guild.exp(), row.nextExp(),
                guild.guildMate(), row.nextMate());
    }

    private static boolean isType(int type) {
        return type == 0 || type == 1 || type == 2;
    }

    private GuildContributePlan() {
    }
}
