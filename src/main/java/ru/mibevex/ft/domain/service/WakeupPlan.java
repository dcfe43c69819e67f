package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.StarSpirit;
import ru.mibevex.ft.domain.entity.StarSpiritConfig;

public final class WakeupPlan {
    /**
     * Result codes for canBuy.
     */
    public static final int OK = 0;
    public static final int OPEN = 1;
    public static final int NONE = 2;
    public static final int LEVEL = 3;
    public static final int NO_GOLD = 4;

    private static final int FREE_SLOTS = 4;

    private WakeupPlan() {
    }

    /** Золото за открытие ячеек от bagNum до cell включительно. */
    public static int cellCost(int bagNum, int cell) {
        int total = 0;
        // Ячейки до FREE_SLOTS включительно бесплатны, дальше каждая дороже на 2.
        for (int current = Math.max(bagNum, 0); current <= cell; current++) {
            total += Math.max(0, (current - FREE_SLOTS) * 2);
        }
        return total;
    }

    /** Сколько ячеек нужно открыть, чтобы открылась cell. */
    public static int cellsToOpen(int bagNum, int cell) {
        // bagNum 5 and cell 7 give 3. A negative bagNum counts as 0.
        return Math.max(0, cell + 1 - Math.max(bagNum, 0));
    }

    /**
     * Можно ли купить ячейку: вне сумки — NONE, уже открыта — OPEN, мал уровень — LEVEL,
     * не хватает золота — NO_GOLD. Без данных игрока разрешает.
     */
    public static int canBuy(int cell, int bagNum, int size, int level, int openLevel, int gold,
            boolean known) {
        if (cell < 0 || cell >= size) {
            return NONE;
        }
        // OPEN is checked before known, so an open cell reports OPEN even without player data.
        if (cell < bagNum) {
            return OPEN;
        }
        if (!known) {
            return OK;
        }
        // An openLevel of 0 or below means there is no level requirement.
        if (openLevel > 0 && level < openLevel) {
            return LEVEL;
        }
        if (cellCost(bagNum, cell) > gold) {
            return NO_GOLD;
        }
        return OK;
    }

    /** Сколько души нужно: в состоянии 0 — из конфига, иначе порог уровня или текущая душа. */
    public static int soulTarget(StarSpirit spirit, StarSpiritConfig config, int breakSoul) {
        // spirit must be non-null. config is read only in state 0.
        if (spirit.state() == 0) {
            return config == null ? 0 : config.needSoul();
        }
        // A breakSoul of 0 or below falls back to nowSoul, which puts progress at full.
        return breakSoul > 0 ? breakSoul : spirit.nowSoul();
    }

    /** Доля nowSoul от soulMax в пределах [0, 1]; без цели — 0. */
    public static float progress(int nowSoul, int soulMax) {
        if (soulMax <= 0) {
            return 0;
        }
        return Math.max(0f, Math.min(1f, (float) nowSoul / soulMax));
    }

    /** Дух в состоянии 1 и с ненулевым уровнем. */
    public static boolean showsFight(StarSpirit spirit) {
        return spirit.state() == 1 && spirit.level() > 0;
    }

    /** Дух в состоянии 2 и с ненулевым уровнем. */
    public static boolean showsRest(StarSpirit spirit) {
        return spirit.state() == 2 && spirit.level() > 0;
    }

    /** Вероятность в десятых долях процента строкой: 125 → "12.5%", 120 → "12%". */
    public static String chance(int percent) {
        // Negative input gives "0%", and 7 gives "0.7%".
        int value = Math.max(0, percent);
        if (value % 10 == 0) {
            return (value / 10) + "%";
        }
        return (value / 10) + "." + (value % 10) + "%";
    }
}
