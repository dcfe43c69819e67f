/*
 * Builds the Russian display strings for the sakura tree UI: cooldown timers, level and experience
 * counters, watering and shake counts, VIP and gold-cost prompts, and watering notices. Every
 * method is a stateless static formatter; silver amounts go through MoneyText.fit at a fixed
 * width, and visit times go through DateText.format.
 */
package ru.mibevex.ft.adapters.ui.module.sakura;

import ru.mibevex.ft.adapters.ui.window.DateText;
import ru.mibevex.ft.adapters.ui.window.MoneyText;

final class SakuraText {

    private static final long SECOND = 1000L;
    /**
     * Character width that MoneyText.fit gets for each silver amount in the shake texts.
     */
    private static final int SILVER_CHARS = 9;

    private SakuraText() {
    }

    static String cooldown(long millis) {
        // Negative input clamps to zero, and adding 500 rounds to the nearest second, so 1499 ms
        // gives 1 s and 1500 ms gives 2 s.
        long seconds = (Math.max(0, millis) + 500L) / SECOND;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        String text = two(minutes) + ":" + two(rest);
        // The hours field appears only when it is non-zero: 3725000 ms gives "01:02:05", while
        // 65000 ms gives "01:05".
        return hours > 0 ? two(hours) + ":" + text : text;
    }

    static String level(int level) {
        return "Lv:" + level;
    }

    static String experience(int exp, int need) {
        return exp + "/" + need;
    }

    static String waters(int left, int daily) {
        return left + "/" + daily;
    }

    static String shakesLeft(int left) {
        return "Количество встрясок сегодня " + left;
    }

    static String silverPerShake(long silver) {
        return "За каждую встряску можно получить " + MoneyText.fit(silver, SILVER_CHARS)
                + " серебра";
    }

    static String shakeHint(int gold, long silver) {
        // Without a gold cost, the hint falls back to the plain per-shake wording.
        if (gold <= 0) {
            return silverPerShake(silver);
        }
        return "Используя " + gold + " золота, можно получить "
                + MoneyText.fit(silver, SILVER_CHARS) + " серебра";
    }

    static String vipLocked(int vip) {
        return "VIP " + vip + " Открыть";
    }

    static String vipTooLow(int vip) {
        return "Ваш VIP-уровень еще не достиг " + vip;
    }

    static String askShake(int gold) {
        return "Потратьте " + gold + " золота, чтобы встряхнуться";
    }

    static String askShakeMany(int gold, int times) {
        return "Уверен, что хочешь потратить " + gold + " золота на встряхивание "
                + times + " раз";
    }

    static String askClear(int gold) {
        return "Вы хотите потратить " + gold + " золота, чтобы сбросить время перезарядки?";
    }

    static String visit(String name, long time, int exp) {
        // A null or empty name is replaced by a generic "someone" placeholder.
        return (name == null || name.isEmpty() ? "Кто-то" : name)
                + " полил ваше дерево " + DateText.format(time) + ", опыт +" + exp;
    }

    private static String two(long value) {
        // Pads only to two digits, so values of 100 or more print in full.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
