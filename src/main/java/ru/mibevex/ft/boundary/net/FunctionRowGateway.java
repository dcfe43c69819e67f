package ru.mibevex.ft.boundary.net;

/** Исходящие действия функционального ряда. */
public interface FunctionRowGateway {
    void sendArenaRankReward();

    void sendFameWages();
}
