/*
 * Garden claim by number, a state query, shop state, and a shop purchase by id.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия сада. */
public interface GardenGateway {
    void sendGardenClaim(int no);

    void sendGardenState();

    void sendGardenShopState();

    void sendGardenShopBuy(int id);
}
