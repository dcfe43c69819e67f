package ru.mibevex.ft.boundary.net;

/** Исходящие действия первой покупки. */
public interface FirstCashGateway {
    void sendFirstCashAward(int rank);
}
