package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.ServerInfo;

/**
 * Carries the game servers to choose from; the list is stored as given.
 */
public final class ServerListReceived implements DomainEvent {
    private final List<ServerInfo> servers;
    public ServerListReceived(List<ServerInfo> servers){this.servers = servers;}
    public List<ServerInfo> servers(){return servers;}
}
