package ru.mibevex.ft.boundary.net;

/** Исходящие действия системы AFK. */
public interface AfkGateway {
    void sendAfkToggle();
}
