package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Арифметика доски босса: рейтинг урона и полосы HP по сегментам.
 */
public final class BossBoard {

    /** Сколько строк показывает таблица урона. */
    public static final int VISIBLE_ROWS = 10;

    private BossBoard() {
    }

    /**
     * Список урона по убыванию, не длиннее {@link #VISIBLE_ROWS}.
     */
    public static List<BossDamageRow> ranking(List<BossDamageRow> rows) {
        // Null or empty input gives an empty list. The input list is never changed.
        if (rows == null || rows.isEmpty()) {
            return Collections.emptyList();
        }

        List<BossDamageRow> ordered = new ArrayList<BossDamageRow>(rows);
        // The sort is stable, so rows with equal damage keep their input order.
        Collections.sort(ordered, new Comparator<BossDamageRow>() {
            @Override
            public int compare(BossDamageRow a, BossDamageRow b) {
                return Long.compare(b.damage(), a.damage());
            }
        });

        if (ordered.size() > VISIBLE_ROWS) {
            // The slice is copied, so the result does not depend on `ordered`.
            return new ArrayList<BossDamageRow>(ordered.subList(0, VISIBLE_ROWS));
        }

        return ordered;
    }

    /** Сколько HP в одном сегменте — 5 сегментов на всё HP. */
    public static long segment(long maxHp) {
        // The result is rounded, so five segments may not add up to `maxHp`. For example, 12 gives
        // 2 and 13 gives 3.
        return maxHp <= 0 ? 0 : Math.round(maxHp / 5.0);
    }

    /**
     * Сколько HP осталось в сегменте {@code hpStep}, зажатое в его размер.
     */
    public static long hpInSegment(long nowHp, long maxHp, int hpStep) {
        long seg = segment(maxHp);
        if (seg <= 0) {
            return 0;
        }

        // HP полных сегментов ниже этого
        long over = (4 - hpStep) * seg;

        // With `maxHp` 1000 the segment is 200. At `hpStep` 0 and 900 hp, 800 lies below and 100
        // is left. At `hpStep` 4 the result is 200.
        long left = nowHp - over;
        if (left < 0) {
            return 0;
        }

        return Math.min(left, seg);
    }

    /** Доля заполнения текущего сегмента, 0..1. */
    public static float segmentProgress(long nowHp, long maxHp, int hpStep) {
        long seg = segment(maxHp);
        if (seg <= 0) {
            return 0f;
        }

        // The value stays within 0..1 because `hpInSegment` is clamped to the segment size.
        return (float) hpInSegment(nowHp, maxHp, hpStep) / (float) seg;
    }

    /** Урон в процентах от максимального HP. */
    public static float damageShare(long damage, long maxHp) {
        if (maxHp <= 0) {
            return 0f;
        }

        // The share is not clamped. For example, 250 of 1000 gives 25.0, and damage above `maxHp`
        // gives more than 100.
        return damage * 100f / maxHp;
    }
}
