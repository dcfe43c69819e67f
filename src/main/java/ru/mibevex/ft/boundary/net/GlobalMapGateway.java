package ru.mibevex.ft.boundary.net;

/** Исходящие действия глобальной карты. */
public interface GlobalMapGateway {
    void sendGlobalMapAccess();

    void sendGlobalMapTravel(int destination);
}
