/*
 * Immutable snapshot of act-1 progress: two chapter counters, the refresh step and a read-only
 * copy of the fighter list.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Прогресс в акте 1 и список рыцарей текущей главы.
 */
public final class Act1State {

    /** Всего глав в акте. */
    public static final int CHAPTERS = 5;

    /** Рыцарей на главу. */
    public static final int FIGHTS_PER_CHAPTER = 10;

    /**
     * Marker value for refreshStep; neither constructor sets it, and the default state uses step
     * 0.
     */
    public static final int NO_REFRESH = -1;

    private final int last;
    private final int current;
    /** Шаг обновления списка. */
    private final int refreshStep;
    private final List<Act1Fighter> fighters;

    public Act1State() {
        // Default state: both counters and the step at zero, and no fighters.
        this(0, 0, 0, Collections.emptyList());
    }

    public Act1State(int last, int current, int refreshStep, List<Act1Fighter> fighters) {
        this.last = last;
        this.current = current;
        this.refreshStep = refreshStep;
        // The caller's list is copied before being wrapped read-only, so later changes to it do
        // not show here; null becomes an empty list.
        this.fighters = fighters == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(fighters));
    }

    public int last() {
        return last;
    }

    /** Текущая глава. */
    public int current() {
        return current;
    }

    public int refreshStep() {
        return refreshStep;
    }

    public List<Act1Fighter> fighters() {
        return fighters;
    }
}
