package ru.mibevex.ft.boundary.net;

/** Исходящие действия славы. */
public interface FameGateway {
    void sendFameUpLevel();
}
