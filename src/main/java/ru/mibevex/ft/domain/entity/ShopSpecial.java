/*
 * Describes one special-catalog offer as immutable values: ids, its group and slot, exchange and
 * currency codes, old and new prices, a reward, and the time left before it closes. Its only logic
 * is the deadline check, which tests the time left against the no-deadline sentinel.
 */
package ru.mibevex.ft.domain.entity;

/**
 * One entry of a special shop catalog.
 *
 * @param shopType target group: 5 is limited offers, 6 is top offers, 7 is sale
 * @param timeLeft time until the offer closes; {@code -1} means no deadline
 */
public final class ShopSpecial {

    public static final int TYPE_LIMITED = 5;
    public static final int TYPE_TOP = 6;
    public static final int TYPE_SALE = 7;
    /**
     * Sentinel for timeLeft, typed long so it compares directly with that field.
     */
    public static final long NO_DEADLINE = -1;

    private final int id;
    private final int itemId;
    private final int shopType;
    private final int subPage;
    private final int position;
    private final int exchangeType;
    private final int moneyType;
    private final int price;
    private final int newPrice;
    private final int returnType;
    private final int returnValue;
    private final long timeLeft;

    public ShopSpecial(int id, int itemId, int shopType, int subPage, int position,
                       int exchangeType, int moneyType, int price, int newPrice,
                       int returnType, int returnValue, long timeLeft) {
        this.id = id;
        this.itemId = itemId;
        this.shopType = shopType;
        this.subPage = subPage;
        this.position = position;
        this.exchangeType = exchangeType;
        this.moneyType = moneyType;
        this.price = price;
        this.newPrice = newPrice;
        this.returnType = returnType;
        this.returnValue = returnValue;
        this.timeLeft = timeLeft;
    }

    public int id() { return id; }

    public int itemId() { return itemId; }

    public int shopType() { return shopType; }

    public int subPage() { return subPage; }

    public int position() { return position; }

    public int exchangeType() { return exchangeType; }

    public int moneyType() { return moneyType; }

    public int price() { return price; }

    public int newPrice() { return newPrice; }

    public int returnType() { return returnType; }

    public int returnValue() { return returnValue; }

    public long timeLeft() { return timeLeft; }

    public boolean hasDeadline() {
        // True only for a positive time left. The sentinel -1, zero and any other non-positive
        // value all count as no deadline, so an offer whose time has run down to 0 shows none.
        return timeLeft != NO_DEADLINE && timeLeft > 0;
    }
}
