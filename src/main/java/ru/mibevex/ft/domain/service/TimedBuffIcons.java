/*
 * Turns the active timed buffs reported by TimedBuffUseCase into an icon row, per-buff second
 * counters and the time to the nearest expiry. SHOWN, ICONS and NAMES are parallel arrays: index i
 * in all three describes the same buff. Every public method walks SHOWN in that order, asking the
 * use case for each buff, and takes a single now from nowMs, so all remaining times within one
 * call share it. tip and formatTime build the tooltip text that each Icon carries.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.TimedBuffUseCase;
import ru.mibevex.ft.domain.entity.TimedBuff;

/** Иконки и всплывающие подсказки активных временных бафов. */
public final class TimedBuffIcons {
    /**
     * Buff ids the row can show. Their order fixes the icon order and the indexes into ICONS and
     * NAMES, so the three arrays have to stay the same length and aligned.
     */
    private static final int[] SHOWN = {
            10, 11, 12, 13, 14, 15
    };

    public static final int COUNT = SHOWN.length;

    // Регионы текстур иконок в порядке SHOWN.
    private static final String[] ICONS = {
            "23968", "23969", "23970", "buff_strength", "buff_mind", "buff_agility"
    };

    private static final String[] NAMES = {
            "Тёмное пиво «Отрыжка дракона»", "Королевский лагерь", "Тяжёлый стаут", "Испытание силы",
            "Испытание разума", "Испытание ловкости"
    };

    private TimedBuffIcons() {
    }

    /**
     * Inactive buffs are skipped, so the list can be shorter than COUNT and an icon's list
     * position need not match its SHOWN index. The tooltip text is built once here, with the
     * remaining time at this now.
     */
    public static List<Icon> row(TimedBuffUseCase buffs) {
        List<Icon> icons = new ArrayList<>(SHOWN.length);
        long now = buffs.nowMs();
        for (int i = 0; i < SHOWN.length; i++) {
            TimedBuff buff = buffs.active(SHOWN[i]);
            if (buff != null) {
                icons.add(new Icon(buff.id(), ICONS[i], tip(i, buff.value(), buff.remainingMs(now))));
            }
        }
        return icons;
    }

    /** Остаток каждого показанного бафа в секундах (округление к ближайшему); -1 — баф отсутствует. */
    public static void seconds(TimedBuffUseCase buffs, long[] out) {
        long now = buffs.nowMs();
        // Only the first min(COUNT, out.length) slots are written; slots past COUNT keep whatever
        // they held. Example: 1499 ms gives 1, 1500 ms gives 2, and a negative remainder gives 0.
        for (int i = 0; i < Math.min(SHOWN.length, out.length); i++) {
            TimedBuff buff = buffs.active(SHOWN[i]);
            out[i] = buff == null ? -1 : Math.round(Math.max(0, buff.remainingMs(now)) / 1000.0);
        }
    }

    /** Остаток до окончания ближайшего показанного бафа; 0 — активных нет. */
    public static long nearestExpiryMs(TimedBuffUseCase buffs) {
        // Starting at 0 makes the first active buff's remainder the initial candidate; after that,
        // the smaller remainder wins. Example: buffs with 90000 and 30000 ms left give 30000.
        long nearest = 0;
        long now = buffs.nowMs();
        for (int id : SHOWN) {
            TimedBuff buff = buffs.active(id);
            if (buff != null) {
                long left = buff.remainingMs(now);
                // While nearest is zero or negative, the next active buff's remainder replaces it
                // outright.
                if (nearest <= 0 || left < nearest) {
                    nearest = left;
                }
            }
        }
        return nearest;
    }

    static String tip(int index, int value, long remainingMs) {
        String effect;
        // Values are scaled per buff. Example: buff 13 with value 3 reads +15%, and buff 14 with
        // value 2 reads +10 magic points and +20%. Any id outside 10 to 14, which in SHOWN means
        // 15, takes the default text.
        switch (SHOWN[index]) {
            case 10:
                effect = "весь исходящий урон +" + value + "% (кроме боёв с игроками)";
                break;
            case 11:
                effect = "шанс уклониться +" + value + " п. (в сумме не выше 80%)";
                break;
            case 12:
                effect = "максимум ОЗ +" + value + "%";
                break;
            case 13:
                effect = "атака и рейтинг крита +" + (value * 5) + "%";
                break;
            case 14:
                effect = "+" + (value * 5) + " очков магии за атаку,"
                        + " урон ультимативной магии +" + (value * 10) + "%";
                break;
            default:
                effect = "рейтинг меткости и уклонения +" + (value * 5) + "%,"
                        + " боевая скорость +" + value + "%";
                break;
        }
        return NAMES[index] + ": " + effect + ". Осталось: " + formatTime(remainingMs);
    }

    /** Текст таймера: мм:сс до часа, с часом — чч:мм:сс; округление к ближайшей секунде. */
    static String formatTime(long millis) {
        // Example: 3725000 ms rounds to 3725 s and prints 01:02:05; 59500 ms rounds to 60 s and
        // prints 01:00, not 00:60.
        long seconds = Math.round(Math.max(0, millis) / 1000.0);
        StringBuilder time = new StringBuilder();
        if (seconds >= 3600) {
            time.append(two(seconds / 3600)).append(':');
            seconds %= 3600;
        }
        return time.append(two(seconds / 60)).append(':').append(two(seconds % 60)).toString();
    }

    /**
     * Pads only values below 10, so an hour count of 100 or more prints all its digits.
     */
    private static String two(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static final class Icon {
        private final int id;
        private final String region;
        private final String tip;

        Icon(int id, String region, String tip) {
            this.id = id;
            this.region = region;
            this.tip = tip;
        }

        public int id() {
            return id;
        }

        public String region() {
            return region;
        }

        /**
         * True for ids 13 to 15, the last three entries of SHOWN; durationMs branches on it.
         */
        public boolean solarTrial() {
            return id >= 13 && id <= 15;
        }

        /** Полный срок действия бафа: шесть часов у испытаний, час у остальных. */
        public long durationMs() {
            return solarTrial() ? 6 * 3_600_000L : 3_600_000L;
        }

        /** Строка всплывающей подсказки: название, чем полезно и таймер остатка. */
        public String tip() {
            return tip;
        }
    }
}
