/*
 * Keeps one pending talent study per scope under a prefixed key, and TalentStudyPending.encode and
 * decode define the text format. load returns null for a missing entry and turns an
 * IllegalArgumentException from decode into IllegalStateException. save does no checks of its own
 * and removes the entry for null. It then flushes, and on failure restores the previous in-memory
 * value before rethrowing.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import ru.mibevex.ft.boundary.platform.TalentStudyPendingStore;
import ru.mibevex.ft.domain.entity.TalentStudyPending;

/** Запись подтверждается flush; неверные значения отклоняются декодером. */
public final class GdxTalentStudyPendingStore implements TalentStudyPendingStore {
    private final Preferences preferences;

    public GdxTalentStudyPendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    private static String key(String scope) {
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("Пустой scope талантов");
        }
        return "talent.study.pending." + scope;
    }

    @Override
    public TalentStudyPending load(String scope) {
        String value = preferences.getString(key(scope), "");
        if (value.isEmpty()) {
            return null;
        }
        try {
            return TalentStudyPending.decode(value);
        } catch (IllegalArgumentException broken) {
            throw new IllegalStateException("Повреждённая операция талантов", broken);
        }
    }

    @Override
    public void save(String scope, TalentStudyPending value) {
        String key = key(scope);
        String before = preferences.getString(key, "");
        try {
            if (value == null) {
                preferences.remove(key);
            } else {
                // encode() runs inside the try, so if it throws a RuntimeException the rollback
                // also runs and simply rewrites the unchanged prior value.
                preferences.putString(key, value.encode());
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
