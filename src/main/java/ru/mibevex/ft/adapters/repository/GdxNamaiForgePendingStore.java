/*
 * Persists one pending forge operation per scope under a prefixed key, as
 * "1|requestId|mapId|roleId|slot|itemId|currentLevel". load and save apply the same checks:
 * NamaiForgeTarget.valid() and the canonical UUID comparison. load reports a wrong field count, a
 * wrong version tag, an unparsable number or a failed check as IllegalStateException. save builds
 * the encoded line before touching Preferences and removes the entry for null. If the write or
 * flush throws, it restores the previous in-memory value.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import java.util.UUID;

import ru.mibevex.ft.boundary.platform.NamaiForgePendingStore;
import ru.mibevex.ft.domain.entity.NamaiForgePending;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/**
 * Значение в формате версии 1: requestId и поля цели кузницы через «|».
 * При ошибке записи в памяти восстанавливается прежнее значение.
 */
public final class GdxNamaiForgePendingStore implements NamaiForgePendingStore {
    private final Preferences preferences;

    public GdxNamaiForgePendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    private static String key(String scope) {
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("Пустой scope кузницы");
        }
        return "namai.forge.pending." + scope;
    }

    @Override
    public NamaiForgePending load(String scope) {
        String encoded = preferences.getString(key(scope), "");
        if (encoded.isEmpty()) {
            return null;
        }
        String[] fields = encoded.split("\\|", -1);
        // This format check sits outside the try and throws IllegalStateException directly. Seven
        // fields are the version tag, the requestId and five target integers.
        if (fields.length != 7 || !"1".equals(fields[0])) {
            throw new IllegalStateException("Повреждённая операция кузницы");
        }
        try {
            NamaiForgeTarget target = new NamaiForgeTarget(
                    Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
                    Integer.parseInt(fields[4]), Integer.parseInt(fields[5]),
                    Integer.parseInt(fields[6]));
            // A malformed id makes UUID.fromString throw IllegalArgumentException, which the catch
            // below converts like a failed check; target.valid() is evaluated first.
            if (!target.valid()
                    || !UUID.fromString(fields[1]).toString().equals(fields[1])) {
                throw new IllegalArgumentException("Повреждённая цель кузницы");
            }
            return new NamaiForgePending(target, fields[1]);
        } catch (IllegalArgumentException invalid) {
            throw new IllegalStateException("Повреждённая операция кузницы", invalid);
        }
    }

    @Override
    public void save(String scope, NamaiForgePending pending) {
        String key = key(scope);
        String before = preferences.getString(key, "");
        // The line is built and checked before the try, so a bad pending throws without any write.
        // When pending is null, encoded stays empty and goes unused.
        String encoded = "";
        if (pending != null) {
            NamaiForgeTarget target = pending.target;
            if (target == null || !target.valid()
                    || !UUID.fromString(pending.requestId).toString().equals(pending.requestId)) {
                throw new IllegalArgumentException("Некорректная операция кузницы");
            }
            encoded = "1|" + pending.requestId + "|" + target.mapId + "|"
                    + target.roleId + "|" + target.slot + "|" + target.itemId
                    + "|" + target.currentLevel;
        }
        try {
            if (pending == null) {
                preferences.remove(key);
            } else {
                preferences.putString(key, encoded);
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
