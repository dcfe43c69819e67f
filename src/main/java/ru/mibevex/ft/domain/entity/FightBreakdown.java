/*
 * Holds a fixed set of nine long bars and a norm. Computes each bar's share of the bar sum and the
 * sum's share of the norm, each clamped to 0..1.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Полоски разбивки итога и их доли.
 */
public final class FightBreakdown {

    public static final int BARS = 9;

    public static final FightBreakdown EMPTY = new FightBreakdown(new long[BARS], 0);

    private final long[] bars;
    private final long norm;

    public FightBreakdown(long[] bars, long norm) {
        // The bar array always has nine slots. A shorter input leaves the trailing bars at zero,
        // entries past the ninth are dropped, and null gives all zeros.
        this.bars = new long[BARS];
        if (bars != null) {
            System.arraycopy(bars, 0, this.bars, 0, Math.min(bars.length, BARS));
        }
        this.norm = norm;
    }

    public long bar(int bar) {
        // An index outside 0..8 reads as zero instead of throwing.
        return bar >= 0 && bar < BARS ? bars[bar] : 0;
    }

    /** Сумма всех полосок. */
    public long total() {
        long sum = 0;
        for (long value : bars) {
            sum += value;
        }
        return sum;
    }

    public long norm() {
        return norm;
    }

    /** Доля полоски в сумме, в пределах 0..1. */
    public float fraction(int bar) {
        long total = total();
        // Bars 3 and 1 give a total of 4, so bar 0 yields 0.75. A total of zero or less returns 0
        // and avoids a division by zero.
        return total <= 0 ? 0 : clamp((float) bar(bar) / total);
    }

    /** Сумма относительно нормы, в пределах 0..1. */
    public float totalFraction() {
        // A total of 150 against a norm of 100 gives 1.5, clamped to 1.
        return norm <= 0 ? 0 : clamp((float) total() / norm);
    }

    private static float clamp(float value) {
        return value < 0 ? 0 : value > 1 ? 1 : value;
    }
}
