package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.VipLevelConfig;

/**
 * Полоса VIP идёт не пропорционально золоту, а по отметкам MARKS на шкале SCALE:
 * между порогами соседних уровней прогресс растёт линейно от отметки к отметке.
 */
public final class VipPlan {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 12;
    public static final int SCALE = 603;

    /**
     * MARKS[i] is the bar position of levels[i]'s threshold. The last mark, 602, is below SCALE,
     * so the bar reaches 1 only when every threshold is passed.
     */
    public static final int[] MARKS = new int[]{0, 35, 61, 93, 128, 169, 224, 274, 339, 399, 461, 521, 602};

    private VipPlan() {
    }

    /** Доля полосы VIP по максимальному пополнению; все пороги пройдены — 1. */
    public static float progress(long maxCharge, List<VipLevelConfig> levels) {
        if (levels == null || levels.isEmpty()) {
            return 0;
        }
        for (int index = 0; index < levels.size(); index++) {
            VipLevelConfig level = levels.get(index);
            // Levels must be sorted by ascending recharge. The first threshold above maxCharge
            // picks the segment, so the first segment always yields 0.
            if (level.recharge() <= maxCharge) {
                continue;
            }
            // With thresholds 100 at index 1 and 300 at index 2, maxCharge 200 gives inside 0.5.
            // That is 35 + 26 * 0.5 = 48, and 48/603 ≈ 0.08.
            long floor = index == 0 ? 0 : levels.get(index - 1).recharge();
            int fromMark = mark(index - 1);
            int toMark = mark(index);
            long span = level.recharge() - floor;
            // Equal neighbouring thresholds give span 0, which puts the bar at the lower mark.
            float inside = span > 0 ? (float) (maxCharge - floor) / span : 0;
            return clamp((fromMark + (toMark - fromMark) * clamp(inside)) / (float) SCALE);
        }
        return 1;
    }

    /** Высший VIP, чей порог пополнения достигнут. */
    public static int levelByGold(long maxCharge, List<VipLevelConfig> levels) {
        if (levels == null) {
            return 0;
        }
        // Order does not matter here, since the highest reached vip wins. No reached threshold or
        // an empty list gives 0.
        int vip = 0;
        for (int index = 0; index < levels.size(); index++) {
            VipLevelConfig level = levels.get(index);
            if (level.recharge() <= maxCharge) {
                vip = Math.max(vip, level.vip());
            }
        }
        return vip;
    }

    /** Конфиг уровня vip или null. */
    public static VipLevelConfig level(int vip, List<VipLevelConfig> levels) {
        if (levels == null) {
            return null;
        }
        for (int index = 0; index < levels.size(); index++) {
            if (levels.get(index).vip() == vip) {
                return levels.get(index);
            }
        }
        return null;
    }

    /** Уровень, выбранный по умолчанию: текущий VIP в пределах [MIN_LEVEL, MAX_LEVEL]. */
    public static int initialSelection(int vip) {
        return vip <= 0 ? MIN_LEVEL : Math.min(vip, MAX_LEVEL);
    }

    /** Подарок готов, если этот VIP среди доступных. */
    public static boolean giftReady(int vip, int[] levels) {
        if (levels == null) {
            return false;
        }
        for (int index = 0; index < levels.length; index++) {
            if (levels[index] == vip) {
                return true;
            }
        }
        return false;
    }

    private static int mark(int index) {
        if (index < 0) {
            return MARKS[0];
        }
        // Indices past MARKS reuse the last mark.
        return index < MARKS.length ? MARKS[index] : MARKS[MARKS.length - 1];
    }

    private static float clamp(float value) {
        return value < 0 ? 0 : (value > 1 ? 1 : value);
    }
}
