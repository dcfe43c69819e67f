/*
 * Stores one pending Halloween action per scope under a prefixed key, as the line
 * "2|requestId|mode|target|runId". Both load and save use the valid check: nothing failing it is
 * written, and a stored line failing it is reported as corrupt. load wraps every
 * IllegalArgumentException into IllegalStateException, including failures from number parsing,
 * UUID parsing and validation. save validates before touching Preferences and restores the
 * previous in-memory value if the write or flush throws.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import java.util.UUID;

import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.domain.entity.HalloweenAction;

/**
 * Значение хранится в формате версии 2: requestId, mode, target и run_id;
 * запись с другим числом полей или неверными значениями считается повреждённой.
 */
public final class GdxHalloweenPendingStore implements HalloweenPendingStore {
    private final Preferences preferences;

    public GdxHalloweenPendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    private static String key(String scope) {
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("Пустой scope Хэллоуина");
        }
        return "halloween.pending." + scope;
    }

    /**
     * Target range depends on mode: modes 1 and 2 allow 0..6, mode 3 allows 1..3, and mode 4 needs
     * at least 1 with no upper bound. For example, mode 3 with target 4 passes the first bounds
     * but fails the mode-3 limit.
     */
    private static boolean valid(HalloweenAction value) {
        return UUID.fromString(value.requestId).toString().equals(value.requestId)
                && value.mode >= 1
                && value.mode <= 4
                && value.target >= (value.mode <= 2 ? 0 : 1)
                && (value.mode > 2 || value.target <= 6)
                // Для действия 3 цель ограничена 1..3.
                && (value.mode != 3 || value.target <= 3)
                && HalloweenAction.validRunId(value.expectedRunId);
    }

    @Override
    public HalloweenAction load(String scope) {
        String value = preferences.getString(key(scope), "");
        if (value.isEmpty()) {
            return null;
        }
        try {
            String[] parts = value.split("\\|", -1);
            // Only exactly five fields with a leading "2" are accepted; any other version tag
            // counts as corruption and is not migrated.
            if (parts.length != 5 || !parts[0].equals("2")) {
                throw new IllegalArgumentException("version");
            }
            HalloweenAction action = new HalloweenAction(
                    parts[1], Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), parts[4]);
            if (!valid(action)) {
                throw new IllegalArgumentException("payload");
            }
            return action;
        } catch (IllegalArgumentException broken) {
            throw new IllegalStateException("Повреждена сохранённая операция Хэллоуина", broken);
        }
    }

    @Override
    public void save(String scope, HalloweenAction value) {
        String key = key(scope);
        String before = preferences.getString(key, "");
        // Validation runs before the try, so an invalid action throws IllegalArgumentException
        // with storage untouched.
        if (value != null && !valid(value)) {
            throw new IllegalArgumentException("Некорректная операция Хэллоуина");
        }
        try {
            if (value == null) {
                preferences.remove(key);
            } else {
                preferences.putString(key, "2|" + value.requestId + "|" + value.mode
                        + "|" + value.target + "|" + value.expectedRunId);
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
