/*
 * One shop entry, filled by GardenShopDecoder in field declaration order.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GardenShopItemBean {

    public int id;
    public int itemId;
    public int num;
    public int price;
    public int canBuy;
}
