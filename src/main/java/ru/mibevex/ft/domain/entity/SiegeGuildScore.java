package ru.mibevex.ft.domain.entity;

/**
 * Name of a guild with its accumulated siege score.
 */
public final class SiegeGuildScore {

    /** Guild name (never {@code null}). */
    private final String name;
    /** The guild's accumulated siege score. */
    private final int score;

    /**
     * Create one guild-score row.
     *
     * @param name  guild name ({@code null} collapses to empty)
     * @param score accumulated siege score
     */
    public SiegeGuildScore(String name, int score) {
        // Null collapses to empty so name() never returns null; the score is stored as given with
        // no range check.
        this.name = name != null ? name : "";
        this.score = score;
    }

    /** @return the guild name. */
    public String name() {
        return name;
    }

    /** @return the guild's accumulated siege score. */
    public int score() {
        return score;
    }
}
