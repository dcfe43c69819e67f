/*
 * Names the slots of a hero's int attribute table, sets the order and captions for showing part of
 * it, and reads slots without failing on short or missing tables. The constants cover indices 0 to
 * 23 with no gaps or repeats.
 */
package ru.mibevex.ft.adapters.ui.module.party;

public final class PartnerAttributes {

    public static final int DEX = 1;
    public static final int HP = 3;

    public static final int INT = 0;
    public static final int MND = 2;
    public static final int ATK = 4;
    public static final int DEF = 5;
    public static final int SING = 6;
    public static final int SPEED = 7;
    public static final int RATE_BANISH = 8;
    public static final int RATE_BLOCK = 9;
    public static final int RATE_BLOOD = 10;
    public static final int RATE_BREAK = 11;
    public static final int RATE_COUNTER = 12;
    public static final int RATE_CRIT = 13;
    public static final int RATE_EVADE = 14;
    public static final int RATE_FLEX = 15;
    public static final int RATE_FROZEN = 16;
    public static final int RATE_HELP = 17;
    public static final int RATE_HIT = 18;
    public static final int RATE_PURIFY = 19;
    public static final int RATE_REDUCE = 20;
    public static final int RATE_UNIT = 21;
    public static final int ATK_PLUS = 22;
    public static final int DEF_PLUS = 23;

    /** Shown order: health, speed, attack, defence, then the extras and rates. */
    public static final int[] INFO = {
            HP, SPEED, ATK, DEF,
            ATK_PLUS, DEF_PLUS,
            RATE_HIT, RATE_EVADE, RATE_CRIT, RATE_FLEX, RATE_BREAK, RATE_BLOCK, RATE_UNIT, RATE_HELP
    };

    /**
     * Captions pair with INFO by position, fourteen each, so any entry added, removed or moved in
     * one array needs the same change in the other.
     */
    public static final String[] INFO_TITLES = {
            "Здоровье", "Скорость", "Атака", "Защита",
            "Доп. атака", "Доп. защита",
            "Меткость", "Уклонение", "Крит", "Стойкость", "Мастерство", "Блок", "Совместный удар", "Подкрепление"
    };

    private PartnerAttributes() {
    }

    /** A value of the table, or 0 when the table lacks it. */
    public static int at(int[] attr, int index) {
        // A null table, a negative index or one past the end all give 0; for a table of length 10,
        // asking for ATK_PLUS (22) returns 0 rather than throwing.
        return attr == null || index < 0 || index >= attr.length ? 0 : attr[index];
    }

    /** Whether the table carries such an attribute at all. */
    public static boolean has(int[] attr, int index) {
        // Applies the bounds test of at without reading, so a caller can tell a stored 0 from a
        // slot the table lacks.
        return attr != null && index >= 0 && index < attr.length;
    }
}
