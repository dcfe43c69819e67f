/*
 * Holds the Russian strings for the opening-day windows and small formatters that turn tier
 * places, gold sums, timestamps and counts into display text. The formatters share one convention:
 * a missing or non-positive value is shown as DASH, not as zero.
 */
package ru.mibevex.ft.adapters.ui.module.openserver;

import java.util.Calendar;

import ru.mibevex.ft.domain.entity.LevelActTier;

/** Тексты окон «Старта». */
final class OpenServerText {
    private OpenServerText() {}

    static final String HUB_TITLE = "День открытия";
    static final String LEVEL_LIMIT = "Ур. 20";
    static final String CONDITION = "Условие:";
    static final String FIGHT_MINE = "У тебя:";
    static final String FIGHT_TITLE = "Рейтинг боевой мощи";
    static final String FIGHT_GOAL = "Нужно:";
    static final String UNTIL = "До дня:";
    static final String MY_LEVEL = "Твой уровень";
    static final String MY_PLACE = "Твоё место";
    static final String PLACE_PREFIX = "Место ";

    /** «Места 46—98» либо одиночное, если в ступени одно место. */
    static String place(LevelActTier tier) {
        // A one-place tier gives "Место 46"; a tier from 46 to 98 gives "Места 46—98".
        if (tier.startPlace() == tier.endPlace()) {
            return PLACE_PREFIX + tier.startPlace();
        }
        return "Места " + tier.startPlace() + "—" + tier.endPlace();
    }

    /** «от 1500 золота» — ступень рейтинга пополнений. */
    static String recharge(int min) {
        return "от " + min + " золота";
    }

    /** Сумма пополнений игрока. */
    static String totalGold(long gold) {
        return "Вы пополнили: " + gold + " золота";
    }

    /** Дата в виде DD.MM.YYYY; тире, если времени нет. */
    static String date(long millis) {
        // Zero or negative millis count as no time set.
        if (millis < 1) return DASH;
        // Uses the default time zone, so the same millis can show a different day on another
        // device.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return two(calendar.get(java.util.Calendar.DAY_OF_MONTH)) + "."
                + two(calendar.get(java.util.Calendar.MONTH) + 1) + "."
                + calendar.get(java.util.Calendar.YEAR);
    }

    private static String two(int value) {
        // Pads to two digits: 5 becomes "05", and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** Положительное число как есть, иначе тире. */
    static String number(int value) {
        return value > 0 ? String.valueOf(value) : DASH;
    }

    static final String DASH = "—";
}
