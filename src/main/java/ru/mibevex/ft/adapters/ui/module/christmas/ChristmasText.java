/*
 * Supplies the Christmas event's UI strings: each Key has a Russian default, and an override map
 * can replace it per key. value fills the {value} placeholder. countdown turns remaining seconds
 * into a finished message, a day count from the pluggable days function, or an hh:mm:ss clock. The
 * no-argument constructor uses no overrides and the built-in Russian day plurals.
 */
package ru.mibevex.ft.adapters.ui.module.christmas;

import java.util.Collections;
import java.util.Map;
import java.util.function.LongFunction;

public final class ChristmasText {
    /**
     * Only {value} is substituted by this class; the {name} in NUMBERED_ITEM is left for callers
     * to replace.
     */
    public enum Key {
        HOME("С Рождеством!"),
        GIFTS("Рождественские подарки"),
        SANTA("Задание Санты"),
        BACK("К выбору"),
        RULES("Правила"),
        TIME_LEFT("До конца события"),
        FINISHED("Событие завершено"),
        GIFTS_RULES("Заберите ежедневный набор после входа в игру.\nРождественский набор доступен один раз за событие.\nБесплатные подарки под ёлкой можно получить раз в час."),
        SANTA_RULES("Бесплатная загрузка доступна раз в два часа.\nЧисло подарков для рейтинга зависит от способа загрузки.\nПодарки идут только в рейтинг. Награды за места придут по почте."),
        JOURNAL("Журнал наград"),
        JOURNAL_EMPTY("Здесь появятся полученные подарки"),
        DAILY_PACK("Ежедневный набор"),
        EVENT_PACK("Рождественский набор"),
        CLAIM("Забрать"),
        CLAIMED("Получено"),
        DRAW("Получить подарки"),
        FREE_THREE("Бесплатно ×3"),
        GOLD_FIVE("За золото ×5"),
        GOLD_TEN("За золото ×10"),
        COST("Стоимость: {value}"),
        FREE("Бесплатно"),
        GOLD("{value} золота"),
        STAMINA("{value} выносливости"),
        LOAD("Обычная"),
        LOAD_MAGIC("Магическая"),
        LOAD_GOLD("Золотая"),
        YOUR_RANK("Ваше место"),
        REWARD("Награда"),
        COLLECTED("Собрано"),
        RANK("Место"),
        PLAYER("Персонаж"),
        QUANTITY("Кол-во"),
        RANK_EMPTY("В рейтинге пока никого нет"),
        RANK_REWARDS("Награды за места"),
        RANK_RULES("Призы определяются по итоговой таблице. Награды будут отправлены внутриигровой почтой после завершения события."),
        DISMISS("Понятно"),
        CONFIRM_PAYMENT("Выполнить действие за {value}?"),
        UNKNOWN_ITEM("Предмет №{value}"),
        NUMBERED_ITEM("{name} ×{value}");

        private final String russian;

        Key(String russian) { this.russian = russian; }
    }

    private final Map<Key, String> overrides;
    private final LongFunction<String> days;

    public ChristmasText() {
        this(Collections.emptyMap(), ChristmasText::russianDays);
    }

    /**
     * Map.copyOf freezes the overrides and rejects null keys or values; days is called only for
     * countdowns of a day or more.
     */
    public ChristmasText(Map<Key, String> overrides, LongFunction<String> days) {
        this.overrides = Map.copyOf(overrides);
        this.days = days;
    }

    public String get(Key key) {
        return this.overrides.getOrDefault(key, key.russian);
    }

    /**
     * Every occurrence of {value} is replaced, and a null value throws from toString.
     */
    public String value(Key key, Object value) {
        return get(key).replace("{value}", value.toString());
    }

    // Shows whole days (rounded up) for a day or more, otherwise hh:mm:ss.
    public String countdown(long seconds) {
        if (seconds <= 0) return get(Key.FINISHED);
        // Days round up: 86,400 seconds gives (86,399 / 86,400) + 1 = 1 day, and 86,401 gives 2.
        if (seconds >= 86_400) return days.apply((seconds - 1) / 86_400 + 1);
        // Below a day the hours stay under 24, so 3,725 seconds gives 01:02:05.
        return twoDigits(seconds / 3_600) + ':'
                + twoDigits(seconds / 60 % 60) + ':'
                + twoDigits(seconds % 60);
    }

    private static String twoDigits(long value) {
        return value < 10 ? '0' + Long.toString(value) : Long.toString(value);
    }

    // Picks the Russian plural form of "day" for the count.
    private static String russianDays(long value) {
        long last = value % 10;
        long lastTwo = value % 100;
        // Endings 11 to 14 are checked first because they take the many form despite their last
        // digit; so 21 gets the one form, 22 the few form, and 12 the many form.
        if (lastTwo >= 11 && lastTwo <= 14) return value + " дней";
        if (last == 1) return value + " день";
        if (last >= 2 && last <= 4) return value + " дня";
        return value + " дней";
    }
}
