/*
 * Immutable snapshot of the account's welfare standing at one level: whether the free bundle was
 * claimed, whether the premium one was claimed or bought, and the buy cost. unknown() returns one
 * shared instance with known false and every other field zero or false, so callers must check
 * known() before trusting the flags. of() always sets known to true.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Availability of the current guild-welfare bundle.
 *
 * <p>These flags are the current account's claim/purchase state.</p>
 */
public final class GuildWelfareState {
    /**
     * Shared placeholder for state not yet received; its zeros and falses carry no meaning.
     */
    private static final GuildWelfareState UNKNOWN = new GuildWelfareState(false, 0, false, false, false, 0);
    private final boolean known;
    private final int level;
    private final boolean freeGot;
    private final boolean premiumGot;
    private final boolean premiumBought;
    private final int buyCost;

    private GuildWelfareState(boolean known, int level, boolean freeGot, boolean premiumGot,
            boolean premiumBought, int buyCost) {
        this.known = known;
        this.level = level;
        this.freeGot = freeGot;
        this.premiumGot = premiumGot;
        this.premiumBought = premiumBought;
        this.buyCost = buyCost;
    }

    public static GuildWelfareState unknown() { return UNKNOWN; }

    public static GuildWelfareState of(int level, boolean freeGot, boolean premiumGot,
            boolean premiumBought, int buyCost) {
        return new GuildWelfareState(true, level, freeGot, premiumGot, premiumBought, buyCost);
    }

    public boolean known() { return known; }
    public int level() { return level; }
    public boolean freeGot() { return freeGot; }
    public boolean premiumGot() { return premiumGot; }
    public boolean premiumBought() { return premiumBought; }
    public int buyCost() { return buyCost; }
}
