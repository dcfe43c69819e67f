/*
 * Gift for a recharge: a rank, an item id, a minimum recharge amount and a flat drop array read as
 * consecutive item and count pairs.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Подарок за пополнение: предмет, минимальная сумма и содержимое.
 */
public final class FirstCashGift {

    private final int rank;
    private final int itemId;
    private final long minRecharge;
    /** Пары {@code предмет, количество} подряд. */
    private final int[] drop;

    public FirstCashGift(int rank, int itemId, long minRecharge, int[] drop) {
        this.rank = rank;
        this.itemId = itemId;
        this.minRecharge = minRecharge;
        // A null drop becomes an empty array, so size() is then 0.
        this.drop = drop == null ? new int[0] : drop;
    }

    public int rank() {
        return rank;
    }

    public int itemId() {
        return itemId;
    }

    public long minRecharge() {
        return minRecharge;
    }

    public int[] drop() {
        return drop;
    }

    public int size() {
        // Uses integer division, so a lone trailing entry is ignored: a length of 5 gives 2 pairs.
        return drop.length / 2;
    }

    public int itemAt(int bag) {
        // Pair n sits at indices 2n and 2n+1. n must be in 0..size()-1, otherwise
        // ArrayIndexOutOfBoundsException is thrown.
        return drop[bag * 2];
    }

    public int countAt(int bag) {
        return drop[bag * 2 + 1];
    }
}
