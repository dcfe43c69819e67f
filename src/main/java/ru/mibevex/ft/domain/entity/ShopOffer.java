package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One cell of the shop catalog.
 *
 * @param id          offer id
 * @param cat         shop category
 * @param itemId      item template id
 * @param num         pack size
 * @param position    slot inside the sub-page
 * @param moneyType   spending currency
 * @param price       price
 * @param returnType  reward currency
 * @param returnValue reward amount
 * @param vipPrices   VIP prices, if any
 */
public final class ShopOffer {

    private final int id;
    private final int cat;
    private final int itemId;
    private final int num;
    private final int subPage;
    private final int position;
    private final int moneyType;
    private final int price;
    private final int returnType;
    private final int returnValue;
    private final List<VipPrice> vipPrices;

    public ShopOffer(int id, int cat, int itemId, int num, int subPage, int position,
                     int moneyType, int price, int returnType, int returnValue,
                     List<VipPrice> vipPrices) {
        this.id = id;
        this.cat = cat;
        this.itemId = itemId;
        this.num = num;
        this.subPage = subPage;
        this.position = position;
        this.moneyType = moneyType;
        this.price = price;
        this.returnType = returnType;
        this.returnValue = returnValue;
        // A null list becomes empty, so hasVipPrice and vipPrice never see null. Copying before
        // wrapping keeps later changes to the caller's list out of this offer.
        this.vipPrices = vipPrices == null ? Collections.<VipPrice>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(vipPrices));
    }

    public int id() {
        return id;
    }

    public int cat() {
        return cat;
    }

    public int itemId() {
        return itemId;
    }

    public int num() {
        return num;
    }

    public int subPage() {
        return subPage;
    }

    public int position() {
        return position;
    }

    public int moneyType() {
        return moneyType;
    }

    public int price() {
        return price;
    }

    public int returnType() {
        return returnType;
    }

    public int returnValue() {
        return returnValue;
    }

    public boolean hasVipPrice() {
        return !vipPrices.isEmpty();
    }

    /** The price for the given VIP level, or 0 if there is none. */
    public int vipPrice(int vip) {
        // Only an exact level match is used, and the first entry wins for a repeated level. Lower
        // levels are not used as a fallback.
        for (VipPrice offer : vipPrices) {
            if (offer.vip() == vip) {
                return offer.price();
            }
        }
        return 0;
    }

    /**
     * The returned list is read-only; add or remove calls throw UnsupportedOperationException.
     */
    public List<VipPrice> vipPrices() {
        return vipPrices;
    }

    /** The price for one VIP level. */
    public static final class VipPrice {

        private final int vip;
        private final int price;

        public VipPrice(int vip, int price) {
            this.vip = vip;
            this.price = price;
        }

        public int vip() {
            return vip;
        }

        public int price() {
            return price;
        }
    }
}
