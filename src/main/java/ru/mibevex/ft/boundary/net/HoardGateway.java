package ru.mibevex.ft.boundary.net;

/** Исходящие действия накоплений. */
public interface HoardGateway {
    void sendHoardScreen();

    void sendHoardClaim(int awardId);

    void sendHoardInfo();

    void sendCashGiftInfo();
}
