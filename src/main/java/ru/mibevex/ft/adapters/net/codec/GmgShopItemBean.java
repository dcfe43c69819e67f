/*
 * One shop entry as read by GmgShopListDecoder; all its fields are primitives.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GmgShopItemBean {

    public int shopItemId;

    public int itemId;

    public int num;

    public long price;

    public int dayLimit;

    public int dayBought;

    public int enable;
}
