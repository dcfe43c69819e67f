/*
 * Mutable holder for one server entry, filled field by field by ServerListDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

/** Сервер из списка. */
public final class ServerBean {
    public long serverId;
    public String ip;
    public int port;
    public String name;
    public boolean online;
}
