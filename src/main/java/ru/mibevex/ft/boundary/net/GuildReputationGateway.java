package ru.mibevex.ft.boundary.net;

/** Исходящие действия гильдейской репутации. */
public interface GuildReputationGateway {
    boolean requestGuildReputation();
}
