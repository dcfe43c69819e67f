/*
 * Result of ServerListDecoder; servers starts empty and is filled in wire order, and the other
 * fields stay null until decoded.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ со списком серверов. */
public final class ServerListMessage implements IncomingMessage {
    public String msg;
    public String vcode;
    public final List<ServerBean> servers = new ArrayList<>();
    public String sessionId;
}
