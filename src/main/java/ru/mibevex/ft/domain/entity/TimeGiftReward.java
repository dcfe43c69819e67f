package ru.mibevex.ft.domain.entity;

/** One item row of an online time gift reward. */
public final class TimeGiftReward {
    private final int itemId;
    private final int count;

    /**
     * Stores itemId and count as given, with no checks.
     */
    public TimeGiftReward(int itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public int itemId() { return itemId; }
    public int count() { return count; }
}
