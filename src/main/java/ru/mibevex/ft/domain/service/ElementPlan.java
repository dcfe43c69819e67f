package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.ElementConfig;
import ru.mibevex.ft.domain.entity.Partner;

/** Pure element math: upgrade costs, locks, caps and the per-element arrays of a partner. */
public final class ElementPlan {

    /** Id of the first of the nine elements. */
    public static final int FIRST_ID = 26;

    /** Stars per level; a level and a star combine as {@code level * 10 + star}. */
    public static final int STARS = 10;

    /** The number of elements. */
    public static final int COUNT = 9;

    /** Main element level from which the non-basic elements can be upgraded. */
    public static final int COMPOSITE_UNLOCK_LEVEL = 20;

    /** The main element of each job, indexed by job. */
    private static final int[] MAIN_BY_JOB = { FIRST_ID, FIRST_ID + 2, FIRST_ID + 3, FIRST_ID + 1 };

    private ElementPlan() { }

    /** What one upgrade from {@code level} costs: {@code base * (level + 1)^2}, with a base of 100 when the config is missing. */
    public static long cost(ElementConfig element, int level) {
        // A negative level counts as 0. With base 100, level 2 costs 3 * 3 * 100 = 900.
        long n = Math.max(0, level) + 1;
        long base = element == null ? 100 : element.cost();
        return n * n * base;
    }

    /** The main element for this job, or the first element for a job that is out of range. */
    public static int mainElement(int job) {
        // Jobs 0 to 3 map to ids 26, 28, 29 and 27.
        return job >= 0 && job < MAIN_BY_JOB.length ? MAIN_BY_JOB[job] : FIRST_ID;
    }

    /** Whether a non-basic element is still locked by a low main element level. */
    public static boolean locked(ElementConfig element, int masterLevel) {
        // A null config is never locked here; canUpgrade refuses null on its own.
        return element != null && !element.basic() && masterLevel < COMPOSITE_UNLOCK_LEVEL;
    }

    /** Whether the level has reached {@code maxLevel}; a {@code maxLevel} of zero or less means no cap. */
    public static boolean capped(int level, int maxLevel) {
        return maxLevel > 0 && level >= maxLevel;
    }

    /** Whether this element can take another upgrade; a negative energy skips the cost check. */
    public static boolean canUpgrade(ElementConfig element, int level, int maxLevel, long energy) {
        // Passing the unlock level as the main level means the lock never applies in this
        // overload.
        return canUpgrade(element, level, maxLevel, energy, COMPOSITE_UNLOCK_LEVEL);
    }

    /** Whether this element can take another upgrade, given the main element level that unlocks the non-basic ones. */
    public static boolean canUpgrade(ElementConfig element, int level, int maxLevel, long energy,
            int masterLevel) {
        if (element == null || capped(level, maxLevel) || locked(element, masterLevel)) return false;
        // With base 100, level 0 needs at least 100 energy.
        return energy < 0 || energy >= cost(element, level);
    }

    /** The combined step count: {@code level * 10 + star}. */
    public static int steps(int level, int tier) {
        // Level 3 with star 4 gives 34; negatives count as 0.
        return Math.max(0, level) * STARS + Math.max(0, tier);
    }

    /** {@code weight * steps * pct}, with {@code pct} in hundredths of a percent. */
    public static long percent(int weight, int steps, int pctHundredths) {
        // The cast to long comes before multiplying, so the product is taken in long.
        return (long) Math.max(0, weight) * Math.max(0, steps) * Math.max(0, pctHundredths);
    }

    /** The element's position in the nine-entry arrays, or -1. */
    public static int index(int elementId) {
        int i = elementId - FIRST_ID;
        // Ids 26 to 34 map to 0 to 8; anything else gives -1.
        return i >= 0 && i < COUNT ? i : -1;
    }

    /** The partner's level in one element, or 0. */
    public static int level(Partner partner, int elementId) {
        return at(partner == null ? null : partner.elementLevel(), elementId);
    }

    /** The partner's star in one element, or 0. */
    public static int star(Partner partner, int elementId) {
        return at(partner == null ? null : partner.elementStar(), elementId);
    }

    private static int at(int[] a, int elementId) {
        int i = index(elementId);
        // An array shorter than nine gives 0 for the missing entries.
        return a == null || i < 0 || i >= a.length ? 0 : a[i];
    }
}
