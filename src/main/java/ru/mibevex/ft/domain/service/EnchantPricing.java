package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.PropertyEffect;

/** What re-rolling a piece's properties costs, and how good a rolled value is. */
public final class EnchantPricing {

    /** {@code lockType}: reroll the property itself. */
    public static final int MODE_PROPERTY = 0;

    /** {@code lockType}: reroll only the value. */
    public static final int MODE_VALUE = 1;

    /** Quality step at or above which an unlocked property triggers a warning. */
    public static final int HIGH_QUALITY = 3;

    private static final int COST_PROPERTY = 5;
    private static final int COST_VALUE = 10;

    private EnchantPricing() { }

    /** The property tier of this piece. Namai pieces use their level clamped to 90..150, divided by ten. */
    public static int tier(Item item) {
        if (NamaiEquipment.isNamai(item.itemId())) {
            // Level 85 gives 9, 120 gives 12 and 200 gives 15.
            return Math.max(90, Math.min(150, item.level())) / 10;
        }
        return PropertyEffect.tierOf(item.config().level());
    }

    /** What a reroll costs with {@code lockedSoFar} locks: the mode's base times one more than the locks. */
    public static int cost(int mode, int lockedSoFar) {
        // Value mode with two locks costs 3 * 10 = 30, and property mode with none costs 5.
        // Negative lock counts count as zero.
        return (Math.max(lockedSoFar, 0) + 1) * (mode == MODE_VALUE ? COST_VALUE : COST_PROPERTY);
    }

    /** Whether one more lock still leaves a property to reroll. */
    public static boolean canLockMore(int lockedSoFar, int properties) {
        // With four properties, at most three may be locked.
        return lockedSoFar < properties - 1;
    }

    /** This value between the floor and the ceiling, in steps 0..5. */
    public static int quality(int value, int floor, int ceiling) {
        int span = ceiling - floor;
        // An empty or inverted range always gives 0.
        if (span <= 0) return 0;
        // Floor 100, ceiling 200 and value 150 give 2.5, floored to 2. The ceiling gives 5, and
        // values outside the range are clamped.
        int step = (int) Math.floor(((double) (value - floor)) / span * 5);
        return Math.max(0, Math.min(5, step));
    }

    /** Whether an unlocked property has a quality of {@link #HIGH_QUALITY} or more. */
    public static boolean warnsHighQuality(int[] qualities, boolean[] locked, int count) {
        // count must not exceed the length of either array.
        for (int i = 0; i < count; i++) {
            if (!locked[i] && qualities[i] >= HIGH_QUALITY) return true;
        }
        return false;
    }
}
