/*
 * Immutable auction lot with its identity, item, prices, bid count and end time, the player's
 * relation to it (seller or current leader), and the quantity and minimum bid step. The short
 * constructor sets those two terms to 1 and 10. withTerms builds a new lot that changes only those
 * two terms and keeps every other field.
 */
package ru.mibevex.ft.domain.entity;

/** Лот аукциона. */
public final class AuctionLot {

    private final long id;
    private final int itemId;
    private final int startPrice;
    private final int price;
    private final int bids;
    private final long endsAt;
    private final boolean mine;       // лот выставлен мной
    private final boolean leading;    // я лидирую в торгах

    public AuctionLot(long id, int itemId, int startPrice, int price, int bids,
                      long endsAt, boolean mine, boolean leading) {
        // Defaults: one item per lot and a minimum step of 10.
        this(id, itemId, startPrice, price, bids, endsAt, mine, leading, 1, 10);
    }

    /**
     * Полный лот с условиями: {@code quantity} — предметов в лоте,
     * {@code minIncrement} — минимальный шаг ставки.
     */
    public AuctionLot(long id, int itemId, int startPrice, int price, int bids,
                      long endsAt, boolean mine, boolean leading, int quantity, int minIncrement) {
        this.id = id;
        this.itemId = itemId;
        this.startPrice = startPrice;
        this.price = price;
        this.bids = bids;
        this.endsAt = endsAt;
        this.mine = mine;
        this.leading = leading;
        this.quantity = quantity;
        this.minIncrement = minIncrement;
    }

    /**
     * Declared after the constructors, but as final fields they are still assigned exactly once,
     * in the full constructor.
     */
    private final int quantity;
    private final int minIncrement;

    /** Предметов в лоте. */
    public int quantity() { return quantity; }

    /** Минимальный шаг ставки. */
    public int minIncrement() { return minIncrement; }

    /** Этот же лот с другими условиями. */
    public AuctionLot withTerms(int quantity, int minIncrement) {
        // Returns a new object and leaves the receiver unchanged, so callers must use the result.
        return new AuctionLot(id, itemId, startPrice, price, bids, endsAt, mine, leading,
                quantity, minIncrement);
    }

    public long id() { return id; }
    public int itemId() { return itemId; }
    public int startPrice() { return startPrice; }
    public int price() { return price; }
    public int bids() { return bids; }
    public long endsAt() { return endsAt; }
    public boolean mine() { return mine; }
    public boolean leading() { return leading; }
}
