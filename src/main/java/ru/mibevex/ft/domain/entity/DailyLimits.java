package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.List;

/** Дневные лимиты игрока по виду: пары [used, max], индекс = id вида. */
public final class DailyLimits {

    /** Вид «заменить задание». */
    public static final int OFFER_REFRESH = 3;

    /** Вид «захват улицы». */
    public static final int STREET_CAPTURE = 8;

    /** Пары [used, max]; индекс = id вида. */
    private final List<int[]> limits;

    public DailyLimits(List<int[]> limits) {
        // The list is copied, so the caller adding or removing entries later cannot shift ids. The
        // int[] pairs themselves are shared. A null list throws here.
        this.limits = new ArrayList<int[]>(limits);
    }

    public static DailyLimits empty() {
        return new DailyLimits(new ArrayList<int[]>());
    }

    /** Есть ли хоть одна запись лимитов. */
    public boolean known() {
        return !limits.isEmpty();
    }

    /** Потрачено за день по виду. */
    public int used(int id) {
        int[] e = entry(id);
        // An unknown id reads as 0 used. Each entry needs at least two elements.
        return e != null ? e[0] : 0;
    }

    /** Суточный максимум; 0 — записи для вида нет. */
    public int max(int id) {
        int[] e = entry(id);
        return e != null ? e[1] : 0;
    }

    public int remaining(int id) {
        // Clamped at 0: used 12 with max 10 gives 0, not -2.
        int left = max(id) - used(id);
        return left < 0 ? 0 : left;
    }

    private int[] entry(int id) {
        // An id outside the list gives null, which callers turn into 0.
        if (id < 0 || id >= limits.size()) return null;
        return limits.get(id);
    }
}
