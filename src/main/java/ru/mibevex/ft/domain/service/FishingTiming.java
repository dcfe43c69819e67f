/*
 * Computes the fishing bar from a snapshot and the current time: where the needle sits, how wide
 * the green zone is, and whether an active-phase snapshot is usable.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.FishingSnapshot;

/** Pure fishing timing helpers. */
public final class FishingTiming {
    private FishingTiming() {}

    public static float position(FishingSnapshot snapshot, long nowMs) {
        if (snapshot == null || snapshot.periodMs <= 0) return 0f;
        // Elapsed time wraps by the period and folds into a triangle wave: ratio 0.25 gives 0.5,
        // 0.5 peaks at 1, and 0.75 gives 0.5 again.
        double ratio = (Math.max(0L, nowMs - snapshot.startAt) % snapshot.periodMs) / (double) snapshot.periodMs;
        return (float) (ratio < 0.5 ? ratio * 2.0 : 2.0 - ratio * 2.0);
    }

    public static float greenWidth(FishingSnapshot snapshot, long nowMs) {
        if (snapshot == null || snapshot.shrinkMs <= 0) return 0f;
        double started = Math.min(1.0, Math.max(0L, nowMs - snapshot.startAt) / (double) snapshot.shrinkMs);
        // Width narrows linearly from initialGreen to minGreen over shrinkMs, then holds; dividing
        // by 1000 turns 1000 into 1.0.
        return (float) ((snapshot.initialGreen - (snapshot.initialGreen - snapshot.minGreen) * started) / 1000.0);
    }

    public static boolean valid(FishingSnapshot s) {
        return s != null && (s.phase != 2
                || ((s.attemptId != null && !s.attemptId.isEmpty())
                && s.periodMs >= 100
                && s.shrinkMs > 0
                && s.deadlineAt > s.startAt
                && s.initialGreen > 0 && s.initialGreen <= 1000
                && s.minGreen > 0 && s.minGreen <= s.initialGreen));
    }
}
