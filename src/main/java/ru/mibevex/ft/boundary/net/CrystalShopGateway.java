package ru.mibevex.ft.boundary.net;

/** Исходящие действия кристального магазина. */
public interface CrystalShopGateway {
    void sendEnterExchangeShop();

    void sendBuyExchangeItem(int exchangeId);
}
