/*
 * Holds the fixed Russian texts and one colour constant for the protected-travel screens. It also
 * maps the number of finished rounds to the alert posted once a round's finish flash ends.
 */
package ru.mibevex.ft.adapters.ui.module.protect;

/** Protected-travel texts. */
public final class ProtectText {

    private ProtectText() { }

    public static final String TITLE = "Сопровождение";
    public static final String COUNTDOWN = "Обратный отсчёт:";

    /** Chat line posted when the train arrives. */
    public static final String AMBUSH = "Знакомство с крутыми грабителями";
    public static final int AMBUSH_COLOR = 0xFF0000;

    public static final String LEFT = "Вы покинули событие";
    public static final String COMPLETE = "Вы завершили событие";
    public static final String NOT_STARTED = "Событие еще не началось";
    public static final String NO_LEVEL = "Ваш уровень недостаточен для этого";

    public static final String NO_GOLD = "Недостаточно золота";
    public static final String WARNING = "Внимание: выйдя на полпути, продолжить событие нельзя, "
            + "и наград не будет!";
    public static final String SKIP_CONFIRM = "Подтвердить стоимость пропуска 50 золота?";

    public static final String SECOND_ROUND = "Второе сопровождение начинается";
    public static final String LAST_ROUND = "Начинается последнее сопровождение";

    /** Announcement for the given number of finished rounds; empty when there is none. */
    public static String roundAnnounce(int roundsDone) {
        // Only counts 1 and 2 have a text; 0, 3, negatives and any other value fall through to the
        // empty string, which the caller tests with isEmpty and then skips the alert.
        if (roundsDone == 1) {
            return SECOND_ROUND;
        }
        if (roundsDone == 2) {
            return LAST_ROUND;
        }
        return "";
    }
}
