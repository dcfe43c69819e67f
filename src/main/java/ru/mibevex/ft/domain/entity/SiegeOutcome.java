package ru.mibevex.ft.domain.entity;

/**
 * The outcome of a siege: whether the defenders held the fortress and the name of the guild
 * reported with the result.
 */
public final class SiegeOutcome {

    /** {@code true} when the defenders held the fortress. */
    private final boolean defenceWon;

    /** Name of the guild reported with the result (never {@code null}). */
    private final String guildName;

    /**
     * Create an outcome record.
     *
     * @param defenceWon {@code true} when the defenders held the fortress
     * @param guildName  guild name ({@code null} collapses to empty)
     */
    public SiegeOutcome(boolean defenceWon, String guildName) {
        this.defenceWon = defenceWon;
        // Null collapses to empty so guildName() never returns null.
        this.guildName = guildName != null ? guildName : "";
    }

    /** @return {@code true} when the defenders held the fortress. */
    public boolean defenceWon() {
        return defenceWon;
    }

    /** @return the guild name reported with the result. */
    public String guildName() {
        return guildName;
    }

    /** @return the winning side. */
    public SiegeTeam winner() {
        // The winner depends only on defenceWon; the guild name plays no part, so an empty name
        // still yields a winner.
        return defenceWon ? SiegeTeam.DEFENCE : SiegeTeam.ATTACK;
    }
}
