package ru.mibevex.ft.boundary.net;

/**
 * Payment sends the money amount together with a string token.
 */
public interface TavernPenaltyGateway {

    void requestTavernPenalty();

    void payTavernPenalty(int money, String token);
}
