/*
 * Sends a request to buy vit; the call carries no arguments.
 */
package ru.mibevex.ft.boundary.net;

public interface PlayerGateway {

    void sendBuyVit();
}
