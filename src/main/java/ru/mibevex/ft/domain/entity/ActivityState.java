package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Статус каждой активности игрока.
 *
 * <p>{@link #known()} вернёт {@code false}, пока не пришёл ни один кадр: тогда все
 * активности неизвестны, а не закрыты.
 */
public final class ActivityState {

    /** Записи по id активности. */
    private final Map<Integer, ActivityEntry> entries;
    private final boolean known;

    public ActivityState() {
        this.entries = new LinkedHashMap<>();
        // An empty map and not known: every entry(id) returns null.
        this.known = false;
    }

    private ActivityState(Map<Integer, ActivityEntry> entries) {
        this.entries = entries;
        // Any state built from a frame is known, even when that frame was empty.
        this.known = true;
    }

    /** Кладёт записи кадра поверх текущих. */
    public ActivityState with(List<ActivityEntry> frame) {
        // Works on a copy, so this instance never changes. A repeated id replaces the old entry
        // but keeps its first position in the order. A null frame or entry throws
        // NullPointerException.
        Map<Integer, ActivityEntry> merged = new LinkedHashMap<>(entries);
        for (int index = 0; index < frame.size(); index++) {
            ActivityEntry entry = frame.get(index);
            merged.put(entry.id(), entry);
        }
        return new ActivityState(merged);
    }

    /** Пришёл ли хоть один кадр со списком. */
    public boolean known() {
        return known;
    }

    /** Все записи, в порядке добавления. */
    public List<ActivityEntry> entries() {
        // A fresh list on each call; changing it does not affect the state.
        return new ArrayList<>(entries.values());
    }

    /** Запись по id, либо {@code null}, если такой активности нет. */
    public ActivityEntry entry(int id) {
        // Also null for every id while known() is false.
        return entries.get(id);
    }
}
