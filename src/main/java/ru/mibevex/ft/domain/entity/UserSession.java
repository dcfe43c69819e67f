/*
 * Mutable holder of the current user's name, the vcode/sessionId pair and the chosen ServerInfo.
 * The string fields start empty, while server stays null until server(ServerInfo) is called.
 */
package ru.mibevex.ft.domain.entity;

/** Мутабельная сессия пользователя. */
public final class UserSession {
    private String username = "";
    private String vcode = "";
    private String sessionId = "";
    private ServerInfo server;

    public String username() { return username; }
    public void username(String value) { username = value; }
    public String vcode() { return vcode; }
    public String sessionId() { return sessionId; }
    /**
     * The vcode and sessionId are always replaced together, so they never come from different
     * calls.
     */
    public void credentials(String vcode, String sessionId) { this.vcode = vcode; this.sessionId = sessionId; }
    public ServerInfo server() { return server; }
    public void server(ServerInfo value) { server = value; }
}
