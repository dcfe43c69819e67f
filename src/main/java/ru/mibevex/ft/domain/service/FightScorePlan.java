package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.FightBreakdown;

/** Folds the rows of a fight score sheet into the nine bars of a {@link FightBreakdown}. */
public final class FightScorePlan {

    /** Leading rows that are not folded into the bars. */
    public static final int SKIP_ROWS = 14;

    /** The number of values a row needs to be folded. */
    public static final int COLUMNS = 10;

    /** The starting value of each bar; bar 7 is replaced by the pet's fight score. */
    private static final long[] SEEDS = {5, 6, 7, 8, 9, 10, 0, 0, 13};

    private FightScorePlan() { }

    /** Sums the rows from {@link #SKIP_ROWS} on into the bars, starting from the seeds and the pet's fight score. */
    public static FightBreakdown fold(List<int[]> rows, long petFight, long norm) {
        long[] b = new long[9];
        // The seeds fill all nine bars, with bars 6 and 7 starting at 0.
        System.arraycopy(SEEDS, 0, b, 0, SEEDS.length);
        b[7] = petFight;
        // Fewer rows than SKIP_ROWS fold nothing, so the bars keep their seeds.
        if (rows != null) for (int r = SKIP_ROWS; r < rows.size(); r++) {
            int[] v = rows.get(r);
            // Missing and short rows are skipped.
            if (v == null || v.length < COLUMNS) continue;
            b[0] += v[0];
            // Columns 1 and 2 go to bar 1, 6 and 7 to bar 6, and 8 to bar 5. Bar 7 takes no
            // column, and columns past 9 are ignored.
            b[1] += v[1] + v[2];
            b[2] += v[3];
            b[3] += v[4];
            b[4] += v[5];
            b[5] += v[8];
            b[6] += v[6] + v[7];
            b[8] += v[9];
        }
        return new FightBreakdown(b, norm);
    }
}
