package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetTrainConfig;

/**
 * The feed/train click: the cost of a training slot, what is left of it
 * for the day, and whether the click is allowed.
 */
public final class PetFeeding {

    private PetFeeding() {
    }

    /**
     * The cost of one training. Mode 0 scales the configured cost by the
     * player level in bands of five levels, a tenth of the cost per band;
     * any other mode takes the configured cost as is.
     */
    public static long cost(final PetTrainConfig slot, final int level) {
        if (slot == null) return 0L;
        if (slot.mode() != 0) return slot.cost();
        // Five-level bands rounded up: levels 1–5 are band 1 and 6–10 band 2. Level 0 or below
        // still counts as band 1.
        final int band = Math.max(1, (level + 4) / 5);
        // Multiplied in long before dividing. Cost 1000 at level 23 is band 5, giving 500.
        // Remainders drop, so cost 15 at band 1 gives 1.
        return (long) band * slot.cost() / 10L;
    }

    /**
     * Trainings left for the day: the daily limit minus what the pet has
     * already trained in this slot's mode.
     */
    public static int remaining(final PetTrainConfig slot, final Pet pet) {
        if (slot == null || pet == null) return 0;
        // Never negative, even if the pet trained more than the daily limit.
        return Math.max(0, slot.dayTimes() - pet.trained(slot.mode()));
    }

    /** Trainings left for the day with the ordinary free credits. */
    public static int remaining(final PetTrainConfig slot, final Pet pet, final int freeCredits) {
        return remaining(slot, pet, freeCredits, 0);
    }

    /**
     * Free credits for a mode: the ordinary credits for mode 0, the gold
     * credits for mode 1, none otherwise.
     */
    public static int freeCredits(final int mode, final int feedGold, final int trainGold) {
        if (mode == 0) return Math.max(0, feedGold);
        if (mode == 1) return Math.max(0, trainGold);
        return 0;
    }

    /**
     * Trainings left for the day plus the free credits of the slot's mode,
     * capped at {@link Integer#MAX_VALUE}.
     */
    public static int remaining(final PetTrainConfig slot, final Pet pet, final int feedGold, final int trainGold) {
        if (slot == null || pet == null) return 0;
        // Summed in long and capped, so large credit counts cannot wrap to a negative int.
        final long total = (long) remaining(slot, pet) + freeCredits(slot.mode(), feedGold, trainGold);
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /** Why training is refused, or that it is possible. */
    public enum Refusal {
        NONE,
        LEVEL_CAP,
        DAILY_LIMIT,
        NO_SILVER,
        NO_GOLD
    }

    /** The click check without free credits. */
    public static Refusal check(
            final PetTrainConfig slot,
            final Pet pet,
            final int playerLevel,
            final long silver,
            final long gold) {
        return check(slot, pet, playerLevel, silver, gold, 0);
    }

    /** The click check with the ordinary free credits only. */
    public static Refusal check(
            final PetTrainConfig slot,
            final Pet pet,
            final int playerLevel,
            final long silver,
            final long gold,
            final int freeFeeds) {
        return check(slot, pet, playerLevel, silver, gold, freeFeeds, 0);
    }

    /**
     * The click check with both credit counters. A pet at or above the
     * player's level is refused; a free credit for the slot's mode allows
     * the click; otherwise the daily limit applies and then the price, in
     * silver for mode 0 and in gold for other modes.
     */
    public static Refusal check(
            final PetTrainConfig slot,
            final Pet pet,
            final int playerLevel,
            final long silver,
            final long gold,
            final int freeFeeds,
            final int freeTrains) {
        // Without a slot or a pet nothing is refused.
        if (slot == null || pet == null) return Refusal.NONE;
        // A pet cannot be trained past the player's level.
        if (pet.level() >= playerLevel) return Refusal.LEVEL_CAP;
        // Feed credits count only for mode 0 and train credits only for mode 1. Other modes never
        // get a free click.
        final int feed = freeCredits(slot.mode(), freeFeeds, freeTrains);
        // A free credit skips both the daily limit and the price.
        if (feed > 0) return Refusal.NONE;
        if (remaining(slot, pet) <= 0) return Refusal.DAILY_LIMIT;
        // Priced by the player's level, not the pet's.
        final long price = cost(slot, playerLevel);
        if (slot.mode() == 0) {
            return silver >= price ? Refusal.NONE : Refusal.NO_SILVER;
        }
        // Every mode other than 0 pays in gold.
        return gold >= price ? Refusal.NONE : Refusal.NO_GOLD;
    }

    /** Whether a click in this mode asks for a confirmation first (every mode but 0). */
    public static boolean needsConfirm(final int mode) {
        return mode != 0;
    }

    /** A stat at the next level: the current value plus the growth when there is a next level. */
    public static int nextLevelStat(final int grow, final int current, final boolean hasNextLevel) {
        return (hasNextLevel ? grow : 0) + current;
    }
}
