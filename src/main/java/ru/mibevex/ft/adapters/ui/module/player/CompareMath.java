package ru.mibevex.ft.adapters.ui.module.player;

/**
 * Pure player-only math shared by the gear/character compare views.
 */
public final class CompareMath {

    /** result &lt; lower bound → red. */
    public static final int WORSE = 0xFF0000;

    /** lower ≤ result ≤ upper → white (equal). */
    public static final int EVEN = 0xFFFFFF;

    /** result &gt; upper → green. */
    public static final int BETTER = 0x009900;

    /** ±10% classification tolerance. */
    public static final double BASIC_TOLERANCE = 0.10;

    /** ±20% corridor around the rate. */
    public static final double RATE_TOLERANCE = 0.20;

    // Bonus of 0.05 per quality rank and per element level.
    private static final double QUALITY_STEP = 0.05;
    private static final double ELEMENT_STEP = 0.05;
    /**
     * Id 26 maps to elemLevels[0] and id 29 to elemLevels[3].
     */
    private static final int FIRST_ELEMENT = 26;

    private CompareMath() {}

    /**
     * Compares an own value against the target's band at ±{@code tolerance}.
     * {@code > upper} → green, {@code < lower} → red, inclusive → white.
     */
    public static int color(int own, int target, double tolerance) {
        // Both bounds are inclusive: target 100 at 0.10 gives 90..110, so 110 is white and 111 is
        // green.
        double upper = target * (1 + tolerance);
        double lower = target * (1 - tolerance);
        if (own > upper) return BETTER;
        if (own < lower) return WORSE;
        return EVEN;
    }

    /**
     * Magic power:
     * {@code floor((skillAtk * (100 + powerUpPct) / 100) * (1 + elementLevel*0.05) * (1 + quality*0.05))},
     * with the first factor in integer arithmetic.
     */
    public static int magicPower(int skillAtk, int quality, int elementLevel, int[] powerUpPct) {
        // A missing table or an out-of-range quality gives 0%, so base equals skillAtk.
        int powerPct = percentOf(quality, powerUpPct);
        // Integer division truncates before scaling: skillAtk 150 with a 15% entry for quality 2
        // gives 172, not 172.5.
        int base = skillAtk * (powerPct + 100) / 100;
        // Continuing that case, element level 3 and quality 2 give 172 × 1.15 × 1.10 = 217.58,
        // floored to 217.
        return (int) Math.floor(base * (1.0 + elementLevel * ELEMENT_STEP) * (1.0 + quality * QUALITY_STEP));
    }

    /** Percent for the quality rank from the table, or 0 when missing or out of range. */
    public static int percentOf(int quality, int[] powerUpPct) {
        if (powerUpPct == null || quality < 0 || quality >= powerUpPct.length) return 0;
        return powerUpPct[quality];
    }

    /**
     * Level of the element named by the property ({@code "id:value"}, ids 26..29),
     * or 0 when the id is outside that range or the level is missing.
     */
    public static int elementLevelFor(String elementPropertyId, int[] elemLevels) {
        // An unparsable property gives −1, so idx is negative and the level is 0.
        int idx = elementIdOf(elementPropertyId) - FIRST_ELEMENT;
        return (idx >= 0 && idx <= 3 && elemLevels != null && idx < elemLevels.length) ? elemLevels[idx] : 0;
    }

    /** {@code id} from the per-property string {@code "id:value"}, otherwise −1. */
    public static int elementIdOf(String propertyId) {
        if (propertyId == null || propertyId.isEmpty()) return -1;
        int colon = propertyId.indexOf(':');
        // This rejects both a missing colon and an empty id such as ":5".
        if (colon <= 0) return -1;
        try {
            // Spaces around the id are allowed; a non-numeric id returns −1.
            return Integer.parseInt(propertyId.substring(0, colon).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
