package ru.mibevex.ft.boundary.net;

/** Исходящие действия системы слияния. */
public interface HeFuGateway {
    void sendHeFuInfo();
}
