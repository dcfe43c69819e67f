/*
 * Immutable shop offer with its ids, quantity, price, an enabled flag, and a daily purchase limit
 * with the count already bought today.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgShopOffer {
    private final int shopItemId;
    private final int itemId;
    private final int num;
    private final long price;
    private final int dayLimit;
    private final int dayBought;
    private final boolean enabled;

    public GmgShopOffer(int shopItemId, int itemId, int num, long price, int dayLimit,
                        int dayBought, boolean enabled) {
        this.shopItemId = shopItemId;
        this.itemId = itemId;
        this.num = num;
        this.price = price;
        this.dayLimit = dayLimit;
        this.dayBought = dayBought;
        this.enabled = enabled;
    }

    public int shopItemId() {
        return shopItemId;
    }

    public int itemId() {
        return itemId;
    }

    public int num() {
        return num;
    }

    public long price() {
        return price;
    }

    public int dayLimit() {
        return dayLimit;
    }

    public int dayBought() {
        return dayBought;
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * A limit of zero or less means the offer has no daily cap.
     */
    public boolean limited() {
        return dayLimit > 0;
    }

    /**
     * Uncapped offers report Integer.MAX_VALUE; otherwise the remainder is clamped at zero, so
     * limit 5 with 3 bought gives 2 and with 7 bought gives 0.
     */
    public int leftToday() {
        if (dayLimit <= 0) {
            return Integer.MAX_VALUE;
        }
        int left = dayLimit - dayBought;
        return left < 0 ? 0 : left;
    }
}
