package ru.mibevex.ft.adapters.ui.module.inn;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.TavernOffer;

/**
 * Правила таверны: позиции ролей по работе, типы жетонов цены, кадры ранга, время и
 * правило жеста соперника.
 */
public final class InnMath {

    /** Первый тип жетона цены. */
    public static final int FIRST_TIER = 51;

    /** Последний тип жетона цены. */
    public static final int LAST_TIER = 55;

    /** Буквы уровней для типов FIRST_TIER..LAST_TIER. */
    private static final String[] TIER_LETTERS = { "C", "B", "A", "S", "SS" };

    /** Число кадров ранга в рамке. */
    private static final int RANK_FRAMES = 6;

    /** Жестов в камне-ножнице-бумаге. */
    public static final int GESTURES = 3;

    private InnMath() {
    }

    /** Имя стихии позиции. */
    public static String positionName(int rake) {
        switch (rake) {
            case 1: return "Дух";
            case 3: return "Ветер";
            case 5: return "Вода";
            case 6: return "Земля";
            case 8: return "Огонь";
            default: return "";
        }
    }

    /** Позиции по умолчанию для работы job; неизвестная работа — пустой массив. */
    public static int[] defaultPositions(int job) {
        switch (job) {
            case 0: return new int[] { 1, 8 };   // Дух + Огонь
            case 1: return new int[] { 3, 5 };   // Ветер + Вода
            case 2: return new int[] { 1, 6 };   // Дух + Земля
            case 3: return new int[] { 3, 6 };   // Ветер + Земля
            default: return new int[0];
        }
    }

    /** Буква уровня для типа жетона 51..55, иначе пустая строка. */
    public static String tierLetter(int tier) {
        int index = tier - FIRST_TIER;
        // Tier 51 gives "C" and 55 gives "SS". Tiers 50 and 56 fall outside the table and give an
        // empty string.
        return index >= 0 && index < TIER_LETTERS.length ? TIER_LETTERS[index] : "";
    }

    /** Индекс кадра ранга: ранг 1..6 → 0..5, вне диапазона — ближайший край. */
    public static int rankFrame(int rank) {
        // Out-of-range ranks are clamped before shifting to a zero-based index: rank 0 gives frame
        // 0, rank 9 gives frame 5.
        return Math.max(1, Math.min(rank, RANK_FRAMES)) - 1;
    }

    /** {@code ЧЧ:ММ:СС} для блока таймера. */
    public static String time(int seconds) {
        // Negative input shows as 00:00:00. Hours are not capped, so 3725 gives 01:02:05 and
        // 360000 gives 100:00:00.
        int rest = Math.max(seconds, 0);
        int hours = rest / 3600;
        int minutes = rest % 3600 / 60;
        return pad(hours) + ":" + pad(minutes) + ":" + pad(rest % 60);
    }

    private static String pad(int value) {
        return value < 10 ? "0" + value : Integer.toString(value);
    }

    /**
     * Жест соперника по жесту игрока и исходу раунда.
     *
     * @param fruit жест игрока, приводится к 1..3
     * @param result исход: 1 — предыдущий жест по кругу, 3 — следующий, иначе тот же
     */
    public static int opponentGesture(int fruit, int result) {
        // The player's gesture is clamped before the shift, so fruit 0 counts as 1. Shifting wraps
        // around the circle, so result 1 on gesture 1 gives 3.
        int beaten = Math.max(1, Math.min(fruit, GESTURES));
        if (result == 1) {
            return beaten - 1 >= 1 ? beaten - 1 : GESTURES;
        }
        if (result == 3) {
            return beaten + 1 <= GESTURES ? beaten + 1 : 1;
        }
        return beaten;
    }

    /** Кадр раунда, ограниченный 0..4. */
    public static int roundFrame(int symbol) {
        return Math.max(0, Math.min(symbol, 4));
    }

    /**
     * Пять соперников: из первого списка, если eggPoint совпадает с moneyTier, иначе из второго.
     * Недостающие места заполняются первым элементом; пустой список даёт пустой результат.
     */
    public static List<TavernOffer> opponents(List<TavernOffer> hungry, List<TavernOffer> bored, int eggPoint,
                                              int moneyTier) {
        // Equal values pick the first list.
        List<TavernOffer> source = eggPoint == moneyTier ? hungry : bored;
        List<TavernOffer> five = new ArrayList<>(5);
        // A two-element source gives [a, b, a, a, a]. An empty source yields an empty list, never
        // nulls.
        for (int i = 0; i < 5; i++) {
            if (i < source.size()) {
                five.add(source.get(i));
            } else if (!source.isEmpty()) {
                five.add(source.get(0));
            }
        }
        return five;
    }
}
