/*
 * Holds the fixed Russian wording for the activities window and plate, and the row ids that code
 * compares with ActivityConfig.id(). The helpers put a level or name into set phrases for labels
 * and tooltips.
 */
package ru.mibevex.ft.adapters.ui.module.activity;

/** Activities window and plate wording. */
public final class ActivityText {

    public static final String TITLE = "События дня";
    public static final String PLATE_CAPTION = "События";

    /** Ids of activity rows. */
    public static final int GIFT_PACK  = 1;
    public static final int BOSS_NOON  = 4;
    public static final int BOSS_EVENING = 7;
    /**
     * ActivityRow checks this id to choose the daily card layout.
     */
    public static final int GRINDER    = 8;
    public static final int SIEGE      = 10;

    public static final int GIFT_PACK_CDK = 9;

    public static final int ESCORT_MORNING   = 2;
    public static final int ESCORT_AFTERNOON = 3;

    public static final int STREET = 5;

    private ActivityText() {
    }

    public static String level(int startLv) {
        return "С " + startLv + " ур.";
    }

    public static String levelFull(int startLv) {
        return "Открыто на уровне " + startLv;
    }

    public static String tip(String name) {
        return name + ": открыто";
    }

    public static String closed(String desc) {
        return "Сейчас недоступно. " + desc;
    }
}
