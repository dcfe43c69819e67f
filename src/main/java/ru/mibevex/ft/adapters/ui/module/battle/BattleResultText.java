package ru.mibevex.ft.adapters.ui.module.battle;

/**
 * Текст экрана результата боя.
 */
final class BattleResultText {
    static final String ENERGY = "Энергия:";
    static final String EVALUATION = "Оценка:";
    private static final String EXP = "EXP+";
    static final String SILVER = "Серебро:";

    /** Делители единиц от большего к меньшему. */
    private static final long[] DIVISORS = {1_000_000_000L, 1_000_000L, 1_000L};
    private static final String[] UNITS = {"ТТТ", "ТТ", "Т"};

    private BattleResultText() {
    }

    static String exp(long value) {
        return EXP + shortNumber(value);
    }

    /**
     * Короткая запись числа: от 100 тысяч — единицами выше, ниже — как есть.
     */
    static String shortNumber(long value) {
        long magnitude = Math.abs(value);
        for (int i = 0; i < DIVISORS.length; i++) {
            // Larger units start at 100 of a unit. For example, 150_000 becomes "150Т", 99_999
            // stays as it is, and 250_000_000 becomes "250ТТ".
            if (magnitude >= DIVISORS[i] * 100L) {
                // Dividing value rather than magnitude keeps the sign. Integer division truncates,
                // so 123_456 becomes "123Т".
                return (value / DIVISORS[i]) + UNITS[i];
            }
        }
        return String.valueOf(value);
    }
}
