/*
 * Holds the Russian strings of the siege interface and small formatters that build countdowns,
 * bomb tooltips, fight lines and outcome messages. bombTip combines multiplier and bombExplain;
 * the class is static-only.
 */
package ru.mibevex.ft.adapters.ui.module.siege;

/** Тексты интерфейса осады. */
final class SiegeText {
    static final String NOT_IN_INSTANCE = "Невозможно посетить событие осады в инстансе";
    static final String SIDE_ATTACK = "Сторона атаки";
    static final String SIDE_DEFENCE = "Сторона защиты";
    static final String TAB_ATTACK = "Рейтинг атакующих";
    static final String TAB_GUILDS = "Рейтинг гильдии";
    static final String TAB_DEFENCE = "Рейтинг защитников";
    static final String FIGHT_TOOLTIP = "Нажмите, чтобы посмотреть отчет о битве";

    static final String BOMB_DAMAGE = "Текущий урон:";
    static final String BOMB_EXPLAIN_TITLE = "Описание навыка:";
    static final String BOMB_EXPLAIN = "Автоматически срабатывает при гибели в бою.";
    static final String NO_GOLD = "Недостаточно золота";
    static final String REVIVE_CONFIRM = "Вы хотите потратить %s чтобы восскреситься ?";
    static final String CLEAR_CD_CONFIRM = "Вы хотите потратить %s чтобы очистить время перезарядки ?";
    static final String LEAVE_CONFIRM = "Вы уверены, что хотите выйти из осады?";

    /** Целое значение без дробной части, иначе с десятичной запятой. */
    static String multiplier(float value) {
        // Whole values print without a fraction and others with a comma: 2.0 gives "2", 1.5 gives
        // "1,5". NaN fails this equality and takes the string branch.
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value).replace('.', ',');
    }

    static String reviveCountdown(int seconds) {
        return "Воскрешение: " + seconds + " сек";
    }

    static String attackCountdown(int seconds) {
        return "Отсчет атаки: " + seconds + " сек";
    }

    static String bombTip(String name, int level, float multiplyer, String explain) {
        // The description goes through bombExplain, so unsuitable text is replaced by the default.
        return name + "  Lv" + level + "\n" + BOMB_DAMAGE + " ×" + multiplier(multiplyer)
                + " от урона лучшего раунда\n\n" + BOMB_EXPLAIN_TITLE + "\n" + bombExplain(explain);
    }

    /** Описание берётся, только если оно на кириллице и без китайских символов. */
    static String bombExplain(String explain) {
        if (explain == null || explain.isEmpty()) {
            return BOMB_EXPLAIN;
        }
        boolean cyrillic = false;
        for (int index = 0; index < explain.length(); index++) {
            char c = explain.charAt(index);
            // Any char from CJK Unified Ideographs (4E00-9FFF) or CJK Symbols and Punctuation
            // (3000-303F) rejects the whole text at once, even after Cyrillic was seen.
            if ((c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3000 && c <= 0x303F)) {
                return BOMB_EXPLAIN;
            }
            // At least one Cyrillic char is required, so text of only Latin letters or digits also
            // falls back to BOMB_EXPLAIN.
            if (c >= 0x0400 && c <= 0x04FF) {
                cyrillic = true;
            }
        }
        return cyrillic ? explain : BOMB_EXPLAIN;
    }

    static String fightLine(String first, String second) {
        return first + " победил " + second;
    }

    static String outcome(boolean defenceWon, String guild) {
        // A null or empty guild name is replaced by a generic city-guild wording.
        String name = guild == null || guild.isEmpty() ? "гильдия города" : guild;
        return defenceWon ? "Защита удержала город: победила " + name + "!"
                : "Город взят: победила " + name + "!";
    }

    private SiegeText() {
    }
}
