/*
 * Immutable holder of the requirements for creating a guild: a level plus silver and gold amounts,
 * stored as given.
 */
package ru.mibevex.ft.domain.entity;

public final class GuildCosts {
    private final int createLevel, createSilver, createGold;

    public GuildCosts(int createLevel, int createSilver, int createGold) {
        this.createLevel = createLevel; this.createSilver = createSilver; this.createGold = createGold;
    }

    public int createLevel() { return createLevel; }
    public int createSilver() { return createSilver; }
    public int createGold() { return createGold; }
}
