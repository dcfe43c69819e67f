package ru.mibevex.ft.boundary.net;

/**
 * Sends a promotion request; roleId is the only value sent.
 */
public interface PromotionGateway {

    void sendPromotion(int roleId);
}
