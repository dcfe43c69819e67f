/*
 * Immutable cost row pairing a tier type with its contribute and gold amounts, stored as given
 * with no range checks.
 */
package ru.mibevex.ft.domain.entity;

/** Cost row of a guild-party tier. */
public final class GuildPartyTier {
    private final int type;
    private final int contribute;
    private final int gold;

    public GuildPartyTier(int type, int contribute, int gold) {
        this.type = type;
        this.contribute = contribute;
        this.gold = gold;
    }

    public int type() { return type; }
    public int contribute() { return contribute; }
    public int gold() { return gold; }
}
