package ru.mibevex.ft.boundary.net;

/**
 * Listing passes the catalogue version; buying names the shop item, mode, shop type and count.
 */
public interface ShopGateway {

    void sendShopList(int version);

    void sendBuyShopItem(int shopItemId, int mode, int shopType, int count);
}
