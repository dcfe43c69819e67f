package ru.mibevex.ft.domain.entity;

/**
 * One offer within a browsed page of a shop.
 *
 * @param shopId          offer identifier
 * @param mode            offer mode
 * @param shopType        shop group
 * @param itemId          item template identifier
 * @param packNum         quantity per pack
 * @param categoryId      category identifier
 * @param subCategoryId   sub-category identifier
 * @param moneyType       spending currency
 * @param price           current price
 * @param returnMoneyType bonus currency
 * @param returnAmount    bonus amount
 * @param basePrice       price without discount
 */
public final class ShopCatalogOffer {

    public static final int DISCOUNTS_CATEGORY = 7;
    public static final int DAILY_DISCOUNT_MODE = 5;

    private final int shopId;
    private final int mode;
    private final int shopType;
    private final int itemId;
    private final int packNum;
    private final int categoryId;
    private final int subCategoryId;
    private final int moneyType;
    private final int price;
    private final int returnMoneyType;
    private final int returnAmount;
    private final int basePrice;

    /** Uses the price as the base price. */
    public ShopCatalogOffer(int shopId, int mode, int shopType, int itemId, int packNum,
                            int categoryId, int subCategoryId, int moneyType, int price,
                            int returnMoneyType, int returnAmount) {
        // With the base price equal to the price, hasVipDiscount() is false and totalDiscount() is
        // 0 unless withBasePrice changes it.
        this(shopId, mode, shopType, itemId, packNum, categoryId, subCategoryId, moneyType,
                price, returnMoneyType, returnAmount, price);
    }

    public ShopCatalogOffer(int shopId, int mode, int shopType, int itemId, int packNum,
                            int categoryId, int subCategoryId, int moneyType, int price,
                            int returnMoneyType, int returnAmount, int basePrice) {
        this.basePrice = basePrice;
        this.shopId = shopId;
        this.mode = mode;
        this.shopType = shopType;
        this.itemId = itemId;
        this.packNum = packNum;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.moneyType = moneyType;
        this.price = price;
        this.returnMoneyType = returnMoneyType;
        this.returnAmount = returnAmount;
    }

    public int shopId() { return shopId; }
    public int mode() { return mode; }
    public int shopType() { return shopType; }
    public int itemId() { return itemId; }
    public int packNum() { return packNum; }
    public int categoryId() { return categoryId; }
    public int subCategoryId() { return subCategoryId; }
    public int moneyType() { return moneyType; }
    public int price() { return price; }
    public int basePrice() { return basePrice; }
    /**
     * Daily-discount offers never report a VIP discount, even when the price is below the base
     * price.
     */
    public boolean hasVipDiscount() { return !dailyDiscount() && price < basePrice; }
    public boolean dailyDiscount() {
        // Both the mode and the category must match; either one alone is not a daily discount.
        return mode == DAILY_DISCOUNT_MODE && categoryId == DISCOUNTS_CATEGORY;
    }
    /** The sub-category id on daily-discount offers, where it holds the percent; zero otherwise. */
    public int discountPercent() { return dailyDiscount() ? subCategoryId : 0; }
    /** Computed in long to avoid overflow. */
    public long totalPrice(int amount) { return (long) price * amount; }
    public long totalDiscount(int amount) {
        // A price above the base price gives 0 rather than a negative discount. With base 120,
        // price 100 and amount 3, this is 20 * 3 = 60.
        return Math.max(0, (long) basePrice - price) * amount;
    }
    /**
     * Returns a new offer with only the base price replaced; this instance is unchanged.
     */
    public ShopCatalogOffer withBasePrice(int newBasePrice) {
        return new ShopCatalogOffer(shopId, mode, shopType, itemId, packNum, categoryId,
                subCategoryId, moneyType, price, returnMoneyType, returnAmount, newBasePrice);
    }
    public int returnMoneyType() { return returnMoneyType; }
    public int returnAmount() { return returnAmount; }
}
