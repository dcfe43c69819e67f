package ru.mibevex.ft.boundary.net;

/**
 * Payment sends the hours together with a string request id.
 */
public interface TavernPenaltyGateway {

    void requestTavernPenalty();

    void payTavernPenalty(int hours, String requestId);
}
