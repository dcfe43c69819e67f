/*
 * Hoard screen, a tier claim by id, hoard info, and cash-gift info requests.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия накоплений. */
public interface HoardGateway {
    void sendHoardScreen();

    void sendHoardClaim(int tierId);

    void sendHoardInfo();

    void sendCashGiftInfo();
}
