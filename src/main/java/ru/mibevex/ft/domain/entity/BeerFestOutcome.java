package ru.mibevex.ft.domain.entity;

/**
 * Один исход броска.
 *
 * <p>{@code slot} — номер клетки. Когда приз уже есть, {@code count} не больше 0, а
 * {@link #dupTickets} — сколько билетов за него начислено.</p>
 */
public final class BeerFestOutcome {

    private final int slot;
    private final int itemId;
    private final int count;
    private final int dupTickets;

    public BeerFestOutcome(int slot, int itemId, int count, int dupTickets) {
        this.slot = slot;
        this.itemId = itemId;
        this.count = count;
        this.dupTickets = dupTickets;
    }

    public int slot() { return slot; }
    public int itemId() { return itemId; }
    public int count() { return count; }
    public int dupTickets() { return dupTickets; }
    /**
     * Both parts are needed. A count of 0 or less with no tickets is not a duplicate.
     */
    public boolean duplicate() { return count <= 0 && dupTickets > 0; }
}
