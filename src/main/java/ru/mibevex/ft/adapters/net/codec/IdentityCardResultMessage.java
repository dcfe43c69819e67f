/*
 * Result of the identity change. The -1 and empty defaults stay in place whenever
 * IdentityCardResultDecoder rejects a reply.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Ответ смены идентичности. */
public final class IdentityCardResultMessage implements IncomingMessage {
    public String requestId = "";
    public int status = -1;
    public String nickname = "";
    public int gender = -1;
    public int roleId = -1;
}
