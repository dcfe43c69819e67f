package ru.mibevex.ft.adapters.net.codec;

/**
 * One combo-leaderboard row: ``actorId`` + display ``name`` + ``killing`` count.
 */
public final class GrinderComboBean {
    /**
     * The strings start empty instead of null. The decoder sets all three fields.
     */
    public String actorId = "";
    public String name = "";
    public int killing;
}
