/*
 * Keeps floating numbers that rise with a back ease-out and then fade. add spawns a number, update
 * ages every number and drops finished ones, and callers read live to draw them.
 */
package ru.mibevex.ft.adapters.ui.scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Numbers that rise and fade out on the map. */
final class RisingNumbers {
    static final float RISE_SECONDS = 0.6f;
    static final float FADE_SECONDS = 0.3f;
    static final float RISE_PIXELS = 70f;
    /**
     * The usual back-ease constant, which makes the curve overshoot 1 by about ten percent before
     * settling.
     */
    private static final float OVERSHOOT = 1.70158f;

    private final List<Number> live = new ArrayList<>();

    void add(long value, int x, int y) {
        live.add(new Number(value, x, y));
    }

    void update(float deltaSeconds) {
        for (Iterator<Number> row = live.iterator(); row.hasNext(); ) {
            Number number = row.next();
            number.elapsed += deltaSeconds;
            if (number.done()) {
                row.remove();
            }
        }
    }

    List<Number> live() {
        return live;
    }

    void clear() {
        live.clear();
    }

    /** Back ease-out with the standard overshoot. */
    static float easeOut(float value) {
        // With p = value − 1, easeOut(0) = 1·(−2.70158 + 1.70158) + 1 = 0 and easeOut(1) = 1.
        float position = value - 1f;
        return position * position * ((OVERSHOOT + 1f) * position + OVERSHOOT) + 1f;
    }

    static final class Number {
        private final long value;
        private final int x;
        private final int y;
        private float elapsed;

        private Number(long value, int x, int y) {
            this.value = value;
            this.x = x;
            this.y = y;
        }

        long value() {
            return value;
        }

        int x() {
            return x;
        }

        int y() {
            return y;
        }

        float rise() {
            return easeOut(Math.min(elapsed / RISE_SECONDS, 1f)) * RISE_PIXELS;
        }

        float alpha() {
            if (elapsed < RISE_SECONDS) {
                // Alpha is clamped because the eased value passes 1 during the rise. After that it
                // fades linearly, so a number lives 0.9 s in all.
                return Math.max(0f, Math.min(1f, easeOut(elapsed / RISE_SECONDS)));
            }
            return Math.max(0f, 1f - (elapsed - RISE_SECONDS) / FADE_SECONDS);
        }

        boolean done() {
            return elapsed >= RISE_SECONDS + FADE_SECONDS;
        }
    }
}
