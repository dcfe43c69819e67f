/*
 * Immutable pair of a stat key string and a long amount.
 */
package ru.mibevex.ft.domain.entity;

/** Прирост боевой характеристики: ключ и значение. */
public final class StatGain {

    /**
     * Keys for the kind field. The constructor accepts any string, so compare kind with these
     * constants using equals.
     */
    public static final String ATTACK = "gong";
    public static final String DEFENCE = "fang";
    public static final String SPEED = "su";
    public static final String BATTLE_RATING = "zhan";

    private final String kind;
    private final long amount;

    public StatGain(String kind, long amount) {
        this.kind = kind;
        this.amount = amount;
    }

    public String kind() { return kind; }

    public long amount() { return amount; }
}
