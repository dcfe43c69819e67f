package ru.mibevex.ft.adapters.ui.module.fame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.FameStep;

/**
 * Лестница славы для окна: ступени с рангом не выше {@link #LAST_RANK}.
 */
public final class FameLadder {

    public static final int LAST_RANK = 8;
    public static final int NO_STEP = -1;

    private FameLadder() {}

    /** Ступени с рангом до {@link #LAST_RANK} включительно; пустой список при null. */
    public static List<FameStep> open(List<FameStep> steps) {
        if (steps == null) {
            return Collections.emptyList();
        }
        List<FameStep> result = new ArrayList<>(steps.size());
        for (FameStep step : steps) {
            // Keeps the input order. Steps above LAST_RANK are dropped and never get a card.
            if (step.rank() <= LAST_RANK) {
                result.add(step);
            }
        }
        return result;
    }

    /**
     * Наибольший id ступени; {@link #NO_STEP}, если лестница пуста.
     */
    public static int lastId(List<FameStep> open) {
        // Starts at NO_STEP, so an empty list returns NO_STEP unchanged.
        int last = NO_STEP;
        for (FameStep step : open) {
            if (step.id() > last) {
                last = step.id();
            }
        }
        return last;
    }

    /**
     * Текущая ступень, ограниченная диапазоном от 0 до {@code lastId}.
     *
     * @return {@link #NO_STEP}, если лестница пуста
     */
    public static int current(int fameId, int lastId) {
        if (lastId == NO_STEP) {
            return NO_STEP;
        }
        // A negative fameId maps to the first step, and an overshoot maps to the last. For
        // example, fameId 12 with lastId 9 gives 9.
        return fameId < 0 ? 0 : Math.min(fameId, lastId);
    }

    /** Ступень выше последней на лестнице. */
    public static boolean beyond(int fameId, int lastId) {
        // An empty ladder never counts as beyond, because there is no last step to compare with.
        return lastId != NO_STEP && fameId > lastId;
    }
}
