/*
 * Persists a pending challenge action per scope as a pipe-separated line of requestId, stageId,
 * teamId, targetId and mode. The raw scope string itself is the Preferences key, with no prefix
 * and no null or empty check. load rebuilds a ChallengeAction only after checking the id, the
 * stage range 1..8 and the mode. Bad numbers or UUIDs surface as the parsers'
 * IllegalArgumentException. save writes without those checks and restores the previous in-memory
 * entry if the write or flush throws.
 */
package ru.mibevex.ft.adapters.repository;

import com.badlogic.gdx.Preferences;

import java.util.UUID;

import ru.mibevex.ft.boundary.platform.ChallengePendingStore;
import ru.mibevex.ft.domain.entity.ChallengeAction;

/** Значение из полей через «|»; запись из четырёх полей без действия читается как действие 5. */
public final class GdxChallengePendingStore implements ChallengePendingStore {
    private final Preferences preferences;

    public GdxChallengePendingStore(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public ChallengeAction load(String scope) {
        String value = preferences.getString(scope, "");
        if (value.isEmpty()) {
            return null;
        }
        // Limit -1 keeps trailing empty fields, so "id|2|t|" yields four parts with an empty
        // targetId instead of three rejected parts.
        String[] parts = value.split("\\|", -1);
        if (parts.length != 4 && parts.length != 5) {
            throw new IllegalStateException("Повреждён запрос испытания");
        }
        if (!UUID.fromString(parts[0]).toString().equals(parts[0])) {
            throw new IllegalStateException("Некорректный UUID");
        }
        int stage = Integer.parseInt(parts[1]);
        if (stage < 1 || stage > 8) {
            throw new IllegalStateException("Неизвестное испытание");
        }
        // A four-field line loads as mode 5; for example "uuid|3|t|x" becomes mode 5 on stage 3.
        int mode = parts.length == 4 ? 5 : Integer.parseInt(parts[4]);
        if (mode != 5 && mode != 12) {
            throw new IllegalStateException("Неизвестное действие испытания");
        }
        // Only mode 12 requires targetId to parse as a positive long; under mode 5 it can be any
        // text.
        if (mode == 12 && Long.parseLong(parts[3]) <= 0L) {
            throw new IllegalStateException("Некорректная версия команды");
        }
        return new ChallengeAction(parts[0], mode, stage, parts[2], parts[3]);
    }

    @Override
    public void save(String scope, ChallengeAction action) {
        String before = preferences.getString(scope, "");
        try {
            if (action == null) {
                preferences.remove(scope);
            } else {
                // Fields are written in the order load reads them back, with the stage second and
                // the mode last.
                preferences.putString(scope, action.requestId + "|" + action.stageId + "|"
                        + action.teamId + "|" + action.targetId + "|" + action.mode);
            }
            preferences.flush();
        } catch (RuntimeException failure) {
            if (before.isEmpty()) {
                preferences.remove(scope);
            } else {
                preferences.putString(scope, before);
            }
            throw failure;
        }
    }
}
