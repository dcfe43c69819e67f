/*
 * Immutable holder of a welfare level with its free and premium item arrays; null arrays become
 * empty ones, while non-null arrays are stored and returned without copying.
 */
package ru.mibevex.ft.domain.entity;

/** Guild-welfare bundle: free and premium item tables for a level. */
public final class GuildWelfarePack {
    private final int level;
    private final int[] free;
    private final int[] premium;

    public GuildWelfarePack(int level, int[] free, int[] premium) {
        this.level = level;
        this.free = free == null ? new int[0] : free;
        this.premium = premium == null ? new int[0] : premium;
    }

    public int level() { return level; }
    public int[] free() { return free; }
    public int[] premium() { return premium; }
}
