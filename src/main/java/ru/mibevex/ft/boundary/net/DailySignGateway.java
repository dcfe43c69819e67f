package ru.mibevex.ft.boundary.net;

/** Исходящие действия ежедневной отметки. */
public interface DailySignGateway {
    void sendClaimSign();
}
