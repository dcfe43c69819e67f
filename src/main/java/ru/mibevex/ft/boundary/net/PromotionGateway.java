package ru.mibevex.ft.boundary.net;

/**
 * Sends a promotion request; forPromote is the only value sent.
 */
public interface PromotionGateway {

    void sendPromotion(int forPromote);
}
