/*
 * Holds the fixed Russian UI strings, effect ids and rank names for the grinder mode, plus static
 * helpers that build messages from gold amounts, teams, ranks and fight results. The team helpers
 * map RED to the dark side and any other team to the light side. The class cannot be instantiated.
 */
package ru.mibevex.ft.adapters.ui.module.grinder;

import ru.mibevex.ft.domain.entity.GrinderTeam;

/** Тексты схватки. */
public final class GrinderText {
    public static final int HEAL_EFFECT = 0x50;
    public static final int INSPIRE_EFFECT = 0x4F;
    public static final int DEATH_EFFECT = 0x4E;
    public static final int HONOUR_EFFECT = 0x51;
    public static final int SCORE_EFFECT = 0x52;
    /**
     * Rank names ordered by index, as read by rank().
     */
    public static final String[] RANKS = {"Солдат", "Истребитель", "Герой", "Полководец",
            "Бог войны"};
    public static final int[] RANK_EFFECT = {0x53, 0x54, 0x55, 0x56};

    public static final String SIDE_BLUE = "Свет";
    public static final String SIDE_RED = "Тьма";
    public static final String SIDE_BLUE_LONG = "Сторона света";
    public static final String SIDE_RED_LONG = "Сторона тьмы";
    public static final String HONOUR = "Честь:";
    public static final String HONOUR_SHORT = "Честь";
    public static final String FULL_HP = "HP полный.";
    public static final String NO_GOLD = "Недостаточно золота";
    public static final String IN_FIGHT = "Невозможно сделать это в бою";
    public static final String PREFIX_BLUE = "Яркость:";
    public static final String PREFIX_RED = "Темнота:";
    public static final String FIGHT_CHALLENGE = "Вызов";
    public static final String FIGHT_WIN = "Победа";
    public static final String FIGHT_FAIL = "Не удалось!";
    public static final String COMBO_TITLE = "Награда за комбо";
    public static final String LEAVE_CONFIRM =
            "Если вы покинете поле боя, ваш комбо-удар будет сброшен!\nВыбранный запуск сохранится на сегодня. В этот же запуск можно вернуться.";
    public static final String LIST_TITLE = "Боевой отчёт";
    public static final String FIGHTS_TITLE = "Боевой счёт";
    public static final String GOLD = "Золото";
    public static final String COMBO = "Комбо-удар";
    public static final String EVENT_OVER =
            "Событие завершено, награда отправлена на ваш почтовый ящик.";
    public static final String BEST_BLUE = "Сильнейший маг в синей команде";
    public static final String BEST_RED = "Сильнейший маг в красной команде";

    /**
     * The private constructor keeps this a static-only holder.
     */
    private GrinderText() {
    }

    /**
     * A full inspiration uses the ten-times wording; otherwise the single-inspiration wording is
     * used. In both cases the gold amount is inlined as given.
     */
    public static String inspireConfirm(boolean full, int gold) {
        return full ? "Хотели бы вы потратить " + gold + " золота, чтобы стимулировать 10 раз?"
                : "Хотели бы Вы, чтобы " + gold + " золота стоили разовой стимуляции?";
    }

    public static String healConfirm(int gold) {
        return "Хотели бы вы потратить " + gold
                + " золота, чтобы восстановить полные очки здоровья?";
    }

    public static String price(int gold) {
        return gold + " Золото";
    }

    public static String rank(int index) {
        // An index outside 0..RANKS.length-1, such as -1 or 7, falls back to RANKS[0] instead of
        // throwing.
        return index >= 0 && index < RANKS.length ? RANKS[index] : RANKS[0];
    }

    public static String side(GrinderTeam team) {
        return team == GrinderTeam.RED ? SIDE_RED : SIDE_BLUE;
    }

    public static String sideLong(GrinderTeam team) {
        return team == GrinderTeam.RED ? SIDE_RED_LONG : SIDE_BLUE_LONG;
    }

    /**
     * A win yields "target Победа result". A loss yields "target Вызов result Не удалось!", all
     * separated by single spaces.
     */
    public static String fight(String target, String result, boolean won) {
        return won ? target + " " + FIGHT_WIN + " " + result : target + " " + FIGHT_CHALLENGE
                + " " + result + " " + FIGHT_FAIL;
    }

    public static String best(GrinderTeam team, String name, int affinity, int honour) {
        // The inline heading texts match BEST_RED and BEST_BLUE; RED selects the red-team heading
        // and every other team the blue one.
        String head = team == GrinderTeam.RED
                ? "Сильнейший маг в красной команде"
                : "Сильнейший маг в синей команде";
        // A null or empty name returns only the heading line, with no combo or honour lines.
        if (name == null || name.isEmpty()) {
            return head;
        }
        // Produces three lines: heading, then "name affinity Комбо-удар", then "Честь honour".
        return head + "\n" + name + " " + affinity + " Комбо-удар\nЧесть " + honour;
    }

}
