package ru.mibevex.ft.boundary.net;

/** Исходящие действия магазина магий. */
public interface MagicShopGateway {
    void sendBuyMagic(int shopItemId);
}
