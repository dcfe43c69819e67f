/*
 * Sends a purchase of one NPC shop item, given by its item id.
 */
package ru.mibevex.ft.boundary.net;

public interface NpcShopGateway {

    void sendBuyNpcItem(int itemId);
}
