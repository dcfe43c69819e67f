/*
 * Persists one pending exchange request id per scope in libGDX Preferences, under a key derived
 * from the scope. Both load and save reject a null or empty scope and accept only an id that a
 * UUID round trip reproduces exactly. Saving null deletes the slot. A save flushes to storage, and
 * if that throws, the previous in-memory value is put back before the exception propagates.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import java.util.UUID;

import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;

/**
 * Хранит UUID незавершённого обмена в слоте scope. При ошибке записи
 * в памяти восстанавливается прежнее значение, а ошибка пробрасывается.
 */
public final class GdxBlueFlamePendingStore implements BlueFlamePendingStore {
    private final Preferences preferences;

    public GdxBlueFlamePendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    private static String key(String scope) {
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("Пустой scope обмена");
        }
        return "blue.flame.pending." + scope;
    }

    private static void validate(String requestId) {
        // UUID.fromString also accepts non-canonical text, so comparing with toString() requires
        // the lower-case 8-4-4-4-12 form; an upper-case id parses but fails the equality and
        // throws.
        if (!UUID.fromString(requestId).toString().equals(requestId)) {
            throw new IllegalArgumentException("Некорректный номер обмена");
        }
    }

    @Override
    public String load(String scope) {
        // A missing key reads as the empty default, which load turns into null.
        String value = preferences.getString(key(scope), "");
        if (value.isEmpty()) {
            return null;
        }
        validate(value);
        return value;
    }

    @Override
    public void save(String scope, String requestId) {
        String key = key(scope);
        // Captured before any change so a failed flush can restore it; empty means the slot was
        // absent, so rollback removes it.
        String before = preferences.getString(key, "");
        // Checked before touching Preferences, so an invalid id throws with the stored entry
        // unchanged.
        if (requestId != null) {
            validate(requestId);
        }
        try {
            if (requestId == null) {
                preferences.remove(key);
            } else {
                preferences.putString(key, requestId);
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
