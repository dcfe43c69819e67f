package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntUnaryOperator;

/**
 * The spin of the reels.  The result is known before the animation starts, so
 * the path each reel runs through is rolled here, ending on the target.
 */
public final class BeerFestReelPlan {

    /** A cell with no item yet. */
    public static final int EMPTY = -1;
    /** Pixels between two cells of a strip. */
    public static final int PITCH = 62;
    /** Overshoot of the back-out easing. */
    public static final float OVERSHOOT = 0.9f;
    /** Seconds a spin lasts. */
    public static final float TIME_FAST = 1.5f;
    public static final float TIME_SLOW = 2.2f;
    /** Items one reel runs through before it stops. */
    public static final int RUN_FAST = 18;
    public static final int RUN_SLOW = 26;

    /** Tries to draw an item that differs from its neighbour. */
    private static final int PICK_TRIES = 4;

    private BeerFestReelPlan() {}

    /**
     * The item ids that pass a reel's slot, oldest first.  {@code below},
     * {@code center}, {@code above} are the cells showing before the spin
     * ({@code EMPTY} ones are drawn from the pool); the strip stops with
     * {@code target} in the center.
     */
    public static Strip spin(int below, int center, int above, int[] pool, int target,
                             boolean fast, IntUnaryOperator random) {
        int run = fast ? RUN_FAST : RUN_SLOW;
        List<Integer> cells = new ArrayList<>(run + 3);
        cells.add(below != EMPTY ? below : pick(pool, EMPTY, random));
        cells.add(center != EMPTY ? center : pick(pool, EMPTY, random));
        cells.add(above != EMPTY ? above : pick(pool, EMPTY, random));
        // Fills up to run + 1 cells after the three starting ones. Then come the target and one
        // cell above it, for run + 2 in all: 20 when fast, 28 when slow.
        while (cells.size() < run + 1) {
            // Avoid the same item twice in a row.
            cells.add(pick(pool, cells.get(cells.size() - 1), random));
        }
        cells.add(target);
        cells.add(pick(pool, target, random));
        return new Strip(cells);
    }

    public static float duration(boolean fast) {
        return fast ? TIME_FAST : TIME_SLOW;
    }

    /** Back-out easing of the reel's stop. */
    public static float ease(float t) {
        // Exactly 1 from t = 1 on. t = 0 gives 0, and in between the curve passes above 1 before
        // settling.
        if (t >= 1) return 1;
        float s = OVERSHOOT;
        float u = t - 1;
        return u * u * ((s + 1) * u + s) + 1;
    }

    /**
     * Which of three plank variants a cell is drawn on; an empty cell uses its place.
     */
    public static int plank(int roll, int count) {
        int passes = roll != EMPTY ? roll : count;
        // The double modulo keeps negative values in 0 to 2. For example -4 gives 2.
        return ((passes % 3) + 3) % 3;
    }

    static int pick(int[] pool, int other, IntUnaryOperator random) {
        // An empty pool returns `other`, so starting cells then stay EMPTY.
        if (pool == null || pool.length == 0) return other;
        int drawn = other;
        // Neighbour avoidance is best effort. After four equal draws the repeat is kept. random
        // must return an index in [0, n).
        for (int tried = 0; tried < PICK_TRIES; tried++) {
            drawn = pool[random.applyAsInt(pool.length)];
            if (drawn != other || pool.length == 1) return drawn;
        }
        return drawn;
    }

    /** The rolled path of one reel. */
    public static final class Strip {
        private final List<Integer> cells;
        private final int distance;
        private final int below;
        private final int center;
        private final int above;

        Strip(List<Integer> cells) {
            // A read-only view over the list passed in.
            this.cells = Collections.unmodifiableList(cells);
            // Counts only the cells beyond the starting three. A fast spin travels (20 - 3) × 62 =
            // 1054 px, a slow one (28 - 3) × 62 = 1550 px.
            this.distance = (cells.size() - 3) * PITCH;
            // The last three cells are what the reel shows once it rests.
            this.below = cells.get(cells.size() - 3);
            this.center = cells.get(cells.size() - 2);
            this.above = cells.get(cells.size() - 1);
        }

        public List<Integer> cells() { return cells; }
        /** Pixels the reel travels before it stops. */
        public int distance() { return distance; }
        public int below() { return below; }
        public int center() { return center; }
        public int above() { return above; }
    }
}
