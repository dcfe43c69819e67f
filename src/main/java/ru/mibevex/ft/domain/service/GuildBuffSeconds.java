/*
 * Remembers the rounded remaining second last shown for each of the six buffs, so a caller can
 * redraw only when changed reports a difference and then call mark.
 */
package ru.mibevex.ft.domain.service;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

/** Запоминает показанные секунды остатков усилений и сообщает об их изменении. */
public final class GuildBuffSeconds {
    private final long[] shown = new long[6];

    public GuildBuffSeconds() {
        // -1 matches shownSecond for an inactive buff, so with nothing active, changed is false
        // before any mark.
        Arrays.fill(shown, -1);
    }

    public void mark(IntUnaryOperator remainingMs) {
        for (int id = 0; id < 6; id++) {
            shown[id] = GuildBuffPlan.shownSecond(remainingMs.applyAsInt(id));
        }
    }

    public boolean changed(IntUnaryOperator remainingMs) {
        for (int id = 0; id < 6; id++) {
            if (GuildBuffPlan.shownSecond(remainingMs.applyAsInt(id)) != shown[id]) {
                return true;
            }
        }
        return false;
    }
}
