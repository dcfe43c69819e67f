/*
 * Keeps one UserSession for the repository's lifetime and always returns the same instance, next
 * to a replaceable server list exposed as a read-only view of the live list.
 */
package ru.mibevex.ft.adapters.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.repository.SessionRepository;
import ru.mibevex.ft.domain.entity.ServerInfo;
import ru.mibevex.ft.domain.entity.UserSession;

public final class InMemorySessionRepository implements SessionRepository {
    private final UserSession session = new UserSession();
    private final List<ServerInfo> servers = new ArrayList<ServerInfo>();

    @Override
    public UserSession session() {
        return session;
    }

    @Override
    public List<ServerInfo> servers() {
        return Collections.unmodifiableList(servers);
    }

    @Override
    public void replaceServers(List<ServerInfo> value) {
        // Clearing first leaves the list holding exactly the new entries, with none kept from
        // before.
        servers.clear();
        servers.addAll(value);
    }
}
