/*
 * Persists a pending tavern penalty payment per scope under a prefixed key, as
 * "1|requestId|hours". Both directions share validate: hours must be zero or more, and requestId
 * must be a canonical UUID string. load converts a wrong field count, a wrong version tag,
 * unparsable hours or a failed validation into IllegalStateException. save validates first, so bad
 * input throws IllegalArgumentException before anything changes, and a failed write or flush
 * restores the previous in-memory value.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import java.util.UUID;

import ru.mibevex.ft.boundary.platform.TavernPenaltyPendingStore;
import ru.mibevex.ft.domain.entity.TavernPenaltyPayment;

public final class GdxTavernPenaltyPendingStore implements TavernPenaltyPendingStore {
    private final Preferences preferences;

    public GdxTavernPenaltyPendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    private static String key(String scope) {
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("Пустой scope оплаты");
        }
        return "tavern.penalty.pending." + scope;
    }

    private static void validate(TavernPenaltyPayment value) {
        // Zero hours is accepted: "1|uuid|0" loads, while "1|uuid|-1" fails here and load reports
        // it as corrupt.
        if (value.hours < 0 || !UUID.fromString(value.requestId).toString().equals(value.requestId)) {
            throw new IllegalArgumentException("Некорректная оплата наказания");
        }
    }

    @Override
    public TavernPenaltyPayment load(String scope) {
        String encoded = preferences.getString(key(scope), "");
        if (encoded.isEmpty()) {
            return null;
        }
        String[] fields = encoded.split("\\|", -1);
        try {
            if (fields.length != 3 || !"1".equals(fields[0])) {
                throw new IllegalArgumentException("Формат оплаты");
            }
            TavernPenaltyPayment value = new TavernPenaltyPayment(
                    Integer.parseInt(fields[2]), fields[1]);
            validate(value);
            return value;
        } catch (IllegalArgumentException invalid) {
            throw new IllegalStateException("Повреждённая сохранённая оплата", invalid);
        }
    }

    @Override
    public void save(String scope, TavernPenaltyPayment value) {
        String key = key(scope);
        String before = preferences.getString(key, "");
        if (value != null) {
            validate(value);
        }
        try {
            if (value == null) {
                preferences.remove(key);
            } else {
                preferences.putString(key, "1|" + value.requestId + "|" + value.hours);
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
