/*
 * Keeps a raw pending string directly under the scope key, with no prefix, checks or decoding.
 * load never returns null, because a missing entry comes back as the empty string. save removes
 * the entry for null and restores the previous in-memory value if flush throws, then rethrows.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.ManacatPendingStore;

/**
 * Хранит значение прямо под ключом scope; отсутствие записи читается как пустая строка.
 * При ошибке записи в памяти восстанавливается прежнее значение.
 */
public final class GdxManacatPendingStore implements ManacatPendingStore {
    private final Preferences preferences;

    public GdxManacatPendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public String load(String scope) {
        return preferences.getString(scope, "");
    }

    @Override
    public void save(String scope, String pending) {
        // Empty means the key was absent or held an empty string; either way rollback removes it.
        String before = preferences.getString(scope, "");
        try {
            if (pending == null) {
                preferences.remove(scope);
            } else {
                preferences.putString(scope, pending);
            }
            preferences.flush();
        } catch (RuntimeException failed) {
            if (before.isEmpty()) {
                preferences.remove(scope);
            } else {
                preferences.putString(scope, before);
            }
            throw failed;
        }
    }
}
