/*
 * Keeps one free-form pending caravan string per scope under a prefixed Preferences key, with no
 * validation of the value. An empty stored string reads back as null, so saving "" is
 * indistinguishable from removal on load. Saving null removes the entry, and a failed write or
 * flush restores the previous in-memory value before rethrowing.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.CaravanPendingStore;

/** Ключ записи содержит scope, поэтому разные слоты не смешиваются. */
public final class GdxCaravanPendingStore implements CaravanPendingStore {
    private final Preferences preferences;

    public GdxCaravanPendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    private static String key(String scope) {
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("Пустой scope");
        }
        return "caravan.pending." + scope;
    }

    @Override
    public String load(String scope) {
        String value = preferences.getString(key(scope), "");
        return value.isEmpty() ? null : value;
    }

    @Override
    public void save(String scope, String pending) {
        String key = key(scope);
        // An empty result covers both a missing key and a stored empty string; in both cases
        // rollback removes the key.
        String before = preferences.getString(key, "");
        try {
            if (pending == null) {
                preferences.remove(key);
            } else {
                preferences.putString(key, pending);
            }
            preferences.flush();
        } catch (RuntimeException failed) {
            if (before.isEmpty()) {
                preferences.remove(key);
            } else {
                preferences.putString(key, before);
            }
            throw failed;
        }
    }
}
