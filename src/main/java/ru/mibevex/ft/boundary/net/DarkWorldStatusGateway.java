package ru.mibevex.ft.boundary.net;

/** Запрос состояния тёмного мира. */
public interface DarkWorldStatusGateway {
    void sendDarkWorldStatus();
}
