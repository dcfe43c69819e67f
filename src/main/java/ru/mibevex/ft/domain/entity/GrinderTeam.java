/*
 * Two sides with numeric ids: of maps 0 to BLUE and any other number, negative included, to RED,
 * and id maps back to 0 or 1.
 */
package ru.mibevex.ft.domain.entity;

/** Сторона боя: номер 0 — синяя, иначе красная. */
public enum GrinderTeam {
    BLUE, RED;

    public static GrinderTeam of(int teamId) {
        return teamId == 0 ? BLUE : RED;
    }

    public int id() {
        return this == BLUE ? 0 : 1;
    }

    public GrinderTeam other() {
        return this == BLUE ? RED : BLUE;
    }
}
