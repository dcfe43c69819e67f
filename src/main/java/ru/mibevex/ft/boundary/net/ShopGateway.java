package ru.mibevex.ft.boundary.net;

/**
 * Listing and buying both pass kingdomLevel, so the level goes with every shop request.
 */
public interface ShopGateway {

    void sendShopList(int kingdomLevel);

    void sendBuyShopItem(int kingdomLevel, int storeId, int num, int heroId);
}
