/*
 * Sends a single get-gift request that carries no arguments.
 */
package ru.mibevex.ft.boundary.net;

public interface OnlineGiftGateway {

    void sendGetGift();
}
