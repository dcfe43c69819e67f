package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ServerInfo;

/**
 * Carries the game server being connected to; the reference is stored as given.
 */
public final class GameServerConnecting implements DomainEvent {
    private final ServerInfo server;
    public GameServerConnecting(ServerInfo server){this.server = server;}
    public ServerInfo server(){return server;}
}
