package ru.mibevex.ft.adapters.ui.module.fame;

/**
 * Буквы рангов мага по славе: ранг 0 - F, дальше E, D, C, B, A, S, SS и SSS у ранга
 * {@link FameLadder#LAST_RANK}. Те же ранги, что красят {@link FameColors} и рисуют плашки
 * {@code fame_*}.
 */
public final class FameRanks {

    private static final String[] LETTERS = {"F", "E", "D", "C", "B", "A", "S", "SS", "SSS"};

    private FameRanks() {}

    /** Буква ранга; вне 0..{@link FameLadder#LAST_RANK} - пустая строка. */
    public static String letter(int rank) {
        return rank < 0 || rank >= LETTERS.length ? "" : LETTERS[rank];
    }
}
