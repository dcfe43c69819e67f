package ru.mibevex.ft.boundary.net;

/** Исходящие пакеты игры в кости. */
public interface LuckyDiceGateway {
    void sendLuckyDiceState();

    void sendLuckyDiceAction(int action, int value, int expectedRevision);
}
