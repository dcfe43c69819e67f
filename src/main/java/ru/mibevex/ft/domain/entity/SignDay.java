package ru.mibevex.ft.domain.entity;

/**
 * One day of the daily sign-in calendar: its id, the item granted and the drop list.
 */
public final class SignDay {

    /** The day id. */
    private final int id;

    /** The item granted on that day. */
    private final int itemId;

    /** The drop list of the day. */
    private final int[] drop;

    /**
     * Create a sign day.
     *
     * @param id     day id
     * @param itemId item id
     * @param drop   drop list (stored as given)
     */
    public SignDay(int id, int itemId, int[] drop) {
        this.id = id;
        this.itemId = itemId;
        // The array is kept, not copied, and drop() hands out that same array, so edits on either
        // side show in this day; null is stored as given.
        this.drop = drop;
    }

    /**
     * @return the day id.
     */
    public int id() {
        return id;
    }

    /**
     * @return the item id.
     */
    public int itemId() {
        return itemId;
    }

    /**
     * @return the drop list (the stored array, not a copy).
     */
    public int[] drop() {
        return drop;
    }
}
