package ru.mibevex.ft.boundary.net;

/** Исходящие действия смены профессии. */
public interface ClassChangeGateway {
    void sendClassChange(int job);
}
