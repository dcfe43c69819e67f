package ru.mibevex.ft.domain.entity;

/**
 * A single contributor row of the siege rank board — identity, name, contribution and level.
 */
public final class SiegeRankEntry {

    /** Stable identity of the contributor. */
    private final String actorId;
    /** Display name. */
    private final String name;
    /** Contribution value. */
    private final int contribution;
    /** Character level shown on the row. */
    private final int level;

    /**
     * Create a rank entry.
     *
     * @param actorId      stable identity (treated as empty if {@code null})
     * @param name         display name (treated as empty if {@code null})
     * @param contribution contribution value
     * @param level        character level
     */
    public SiegeRankEntry(String actorId, String name, int contribution, int level) {
        // Both texts collapse null to empty, so rows can be compared or displayed without null
        // checks.
        this.actorId = actorId != null ? actorId : "";
        this.name = name != null ? name : "";
        // Contribution and level are stored as given; nothing here rejects negative values, and
        // the row holds no rank position of its own.
        this.contribution = contribution;
        this.level = level;
    }

    /** @return the contributor's stable identity. */
    public String actorId() {
        return actorId;
    }

    /** @return the contributor's display name. */
    public String name() {
        return name;
    }

    /** @return the contribution value. */
    public int contribution() {
        return contribution;
    }

    /** @return the contributor's level. */
    public int level() {
        return level;
    }
}
