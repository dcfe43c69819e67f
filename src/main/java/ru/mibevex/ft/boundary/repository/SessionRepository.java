package ru.mibevex.ft.boundary.repository;

import java.util.List;

import ru.mibevex.ft.domain.entity.ServerInfo;
import ru.mibevex.ft.domain.entity.UserSession;

/**
 * Состояние сессии: список серверов и текущая сессия пользователя.
 */
public interface SessionRepository {

    /** Заменить весь список серверов. */
    void replaceServers(List<ServerInfo> servers);

    /**
     * Servers as last set by replaceServers.
     */
    List<ServerInfo> servers();

    /** Текущая сессия. */
    UserSession session();
}
