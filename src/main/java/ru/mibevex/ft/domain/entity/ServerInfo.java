/*
 * Holds one server entry: an id, a host and port, a display name and an online flag. All are fixed
 * at construction, with no validation or null handling.
 */
package ru.mibevex.ft.domain.entity;

public final class ServerInfo {

    private final long id;
    private final String host;
    private final int port;
    private final String name;
    private final boolean online;

    public ServerInfo(long id, String host, int port, String name, boolean online) {
        this.id = id;
        this.host = host;
        this.port = port;
        this.name = name;
        this.online = online;
    }

    public long id() {
        return id;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String name() {
        return name;
    }

    public boolean online() {
        return online;
    }
}
