package ru.mibevex.ft.domain.entity;

/**
 * Чемпион арены с исходом его боя: время, победитель и проигравший.
 * {@code null} в именах заменяется пустой строкой.
 */
public final class ArenaChampion {
    /** Время боя. */
    private final long date;
    private final String winner;
    private final String loser;

    /**
     * date is kept as given, with no range or unit check. Both names are never null afterwards.
     */
    public ArenaChampion(long date, String winner, String loser) {
        this.date = date;
        this.winner = winner == null ? "" : winner;
        this.loser = loser != null ? loser : "";
    }

    public long date() {
        return date;
    }

    public String winner() {
        return winner;
    }

    public String loser() {
        return loser;
    }
}
