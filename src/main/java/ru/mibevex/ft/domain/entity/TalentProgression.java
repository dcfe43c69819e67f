package ru.mibevex.ft.domain.entity;

/** Прирост пассивного навыка по уровню персонажа. */
public final class TalentProgression {

    private TalentProgression() {
    }

    /**
     * Бонус пассивного навыка: {@code base * characterLevel * (100 + 5 * quality) / 100}.
     *
     * @param base           базовое значение, не меньше нуля
     * @param characterLevel уровень персонажа, {@code 1}..{@code 65535}
     * @param quality        качество, {@code 1}..{@code 10}
     */
    public static long bonus(int base, int characterLevel, int quality) {
        // Out-of-range input throws instead of being clamped. Base 0 is allowed and yields 0.
        if (base < 0 || characterLevel < 1 || characterLevel > 0xFFFF
                || quality < 1 || quality > 10) {
            throw new IllegalArgumentException("Некорректные параметры пассивного навыка");
        }
        // Casting to long first avoids int overflow; for example, base 1,000,000 at level 5000
        // already gives 5e9. Dividing last truncates only once: base 10, level 20 and quality 4
        // give 10 * 20 * 120 / 100 = 240.
        return (long) base * characterLevel * (quality * 5L + 100) / 100;
    }
}
