/*
 * Maps each server bean to ServerInfo in packet order. The list then goes to
 * AuthUseCase.onServerList together with the packet's msg, vcode and session id.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ServerBean;
import ru.mibevex.ft.adapters.net.codec.ServerListMessage;
import ru.mibevex.ft.boundary.domain.usecase.AuthUseCase;
import ru.mibevex.ft.domain.entity.ServerInfo;

// Список серверов: маппит серверы в доменные [ServerInfo] и отдаёт
// их юз-кейсу авторизации.
public final class ServerListHandler {
    private final AuthUseCase useCase;

    public ServerListHandler(AuthUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(ServerListMessage message) {
        // The list is presized from message.servers, which must be non-null; an empty list is
        // forwarded as is.
        List<ServerInfo> servers = new ArrayList<>(message.servers.size());
        for (ServerBean s : message.servers) {
            servers.add(new ServerInfo(s.serverId, s.ip, s.port, s.name, s.online));
        }
        useCase.onServerList(message.msg, message.vcode, message.sessionId, servers);
    }
}
