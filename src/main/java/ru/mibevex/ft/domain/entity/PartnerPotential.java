/*
 * Holds a role's potential snapshot; NONE is one shared instance with zero counters, the flag off
 * and BASE_COUNT zero base values.
 */
package ru.mibevex.ft.domain.entity;

/** Снимок потенциала роли: число перековок, флаги и базовые значения линий. */
public final class PartnerPotential {

    public static final int BASE_COUNT = 7;

    /** Пустой потенциал. */
    public static final PartnerPotential NONE = new PartnerPotential(0, false, 0, new int[BASE_COUNT]);

    private final int recastNum;
    private final boolean baonu;
    private final int countSilver;
    private final int[] base;

    public PartnerPotential(final int recastNum, final boolean baonu, final int countSilver,
            final int[] base) {
        this.recastNum = recastNum;
        this.baonu = baonu;
        this.countSilver = countSilver;
        // A null base becomes BASE_COUNT zeros, but a supplied array of another length is kept as
        // is. base(index) returns 0 for any index outside it, for example index 7 on a 7-element
        // array.
        this.base = base == null ? new int[BASE_COUNT] : base;
    }

    public int recastNum() {
        return recastNum;
    }

    public boolean baonu() {
        return baonu;
    }

    public int countSilver() {
        return countSilver;
    }

    /** Базовое значение линии; 0 вне диапазона. */
    public int base(final int index) {
        return index < 0 || index >= base.length ? 0 : base[index];
    }
}
