package ru.mibevex.ft.boundary.net;

/** Исходящие действия гильдейских баффов. */
public interface GuildBuffGateway {
    void sendGuildBuffBuy(int id, long maxSilver);
}
