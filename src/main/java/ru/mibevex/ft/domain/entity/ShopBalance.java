package ru.mibevex.ft.domain.entity;

/**
 * The balance in one shop currency.
 *
 * @param moneyType currency code
 * @param amount    amount available in that currency
 */
public final class ShopBalance {

    private final int moneyType;
    private final long amount;

    /**
     * Both values are stored unchecked; the amount is not limited to non-negative values.
     */
    public ShopBalance(int moneyType, long amount) {
        this.moneyType = moneyType;
        this.amount = amount;
    }

    public int moneyType() {
        return moneyType;
    }

    public long amount() {
        return amount;
    }
}
