package ru.mibevex.ft.domain.service;

import java.util.List;
import java.util.function.IntFunction;

import ru.mibevex.ft.domain.entity.StarKey;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.TurntableAward;
import ru.mibevex.ft.domain.entity.TurntableCost;

/** Условия старта кручения: замок стола → место в инвентаре → золото → серебро. */
public final class TurntablePlan {
    /**
     * Result codes for canSpin. OK is 0. Any other code names the first failed check, in the order
     * lock, room, gold, silver.
     */
    public static final int OK = 0;
    public static final int NO_ROOM = 1;
    public static final int NO_GOLD = 2;
    public static final int NO_SILVER = 3;
    public static final int LOCKED = 4;
    /**
     * TABLES is the table count, not a result code. Indices at or above it are ignored or refused.
     */
    public static final int TABLES = 5;

    private TurntablePlan() {}

    /** Какие из 5 столов разлочены. Без данных — только первый. */
    public static boolean[] persons(List<int[]> states) {
        boolean[] open = new boolean[TABLES];
        if (states == null) {
            open[0] = true;
            return open;
        }
        for (int[] state : states) {
            // Entries are [table, flag], and only flag 1 opens the table. Null, short or
            // out-of-range entries are skipped, and a later entry for the same table overrides an
            // earlier one. An empty list leaves every table closed, unlike null.
            if (state != null && state.length >= 2 && state[0] >= 0 && state[0] < TABLES) {
                open[state[0]] = state[1] == 1;
            }
        }
        return open;
    }

    /** Старший из разлоченных столов; без данных — нулевой. */
    public static int bestUnlocked(boolean[] persons, boolean known) {
        // Starting at 0 means table 0 is returned even when no table is open.
        int best = 0;
        if (persons == null || !known) {
            return best;
        }
        for (int table = 0; table < persons.length && table < TABLES; table++) {
            if (persons[table] && table > best) {
                best = table;
            }
        }
        return best;
    }

    /**
     * Можно ли крутить стол: LOCKED, NO_ROOM, NO_GOLD, NO_SILVER или OK.
     * Без данных о сумке или кошельке соответствующая проверка пропускается.
     */
    public static int canSpin(int table, boolean[] persons, boolean personsKnown, int occupied, int limit,
            boolean bagKnown, TurntableCost cost, long silver, int gold, boolean walletKnown) {
        if (table < 0 || table >= TABLES) {
            return LOCKED;
        }
        // Без списка открыт лишь первый стол.
        boolean unlocked = personsKnown ? (persons != null && table < persons.length && persons[table])
                : table == 0;
        if (!unlocked) {
            return LOCKED;
        }
        // This means occupied >= limit. With limit 50, occupied 50 gives NO_ROOM and 49 passes. A
        // limit of 0 or below disables the check.
        if (bagKnown && limit > 0 && occupied > limit - 1) {
            return NO_ROOM;
        }
        // Gold is checked before silver, so lacking both reports NO_GOLD.
        if (cost == null || !walletKnown) {
            return OK;
        }
        if (cost.gold() > gold) {
            return NO_GOLD;
        }
        if (cost.silver() > silver) {
            return NO_SILVER;
        }
        return OK;
    }

    /** Ячейка ключа в сумке; вне [0, bagMax) — -1. */
    public static int cell(StarKey bag, int bagMax) {
        if (bag == null) {
            return -1;
        }
        int position = bag.position();
        // A bagMax of 0 or below makes every position -1.
        return position >= 0 && position < bagMax ? position : -1;
    }

    /** Что делает ключ, по типу из конфига; null — тип неизвестен. */
    public static Boolean action(StarKeyConfig config) {
        if (config == null) {
            return null;
        }
        switch (config.type()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                return Boolean.TRUE;
            case 4:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** Значение свойства ключа: база плюс прирост за каждый уровень. */
    public static long property(StarKeyConfig config, int upgrade) {
        // The cast to long keeps grow * upgrade out of int overflow. Default 100, grow 15, upgrade
        // 3 gives 145.
        return config == null ? 0 : config.defaultProperty() + (long) config.propertyGrow() * upgrade;
    }

    public static int occupied(List<StarKey> bag) {
        return bag == null ? 0 : bag.size();
    }

    /** Попадает ли в результат что-нибудь кроме ключей. */
    public static boolean hasNonKeyAward(List<TurntableAward> awards, IntFunction<StarKeyConfig> keys) {
        if (awards == null) {
            return false;
        }
        for (TurntableAward award : awards) {
            // Ids 0 or below and ids without a config are not counted. The first configured
            // non-key award returns true. Award entries must be non-null.
            if (award.entId() <= 0) {
                continue;
            }
            StarKeyConfig key = keys.apply(award.entId());
            if (key == null || key.isKey()) {
                continue;
            }
            return true;
        }
        return false;
    }
}
