/*
 * Outgoing protocol 200 request that encodes the login, the fixed client version 12, the server
 * code and the session id, in that order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Request the character list, protocol 200, client version 12. */
public final class ActorListRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 200;
    public static final int CLIENT_VERSION = 12;

    private final String login;
    /**
     * Stored as a long and sent with writeUnsignedInt.
     */
    private final long serverCode;
    private final String sessionId;

    public ActorListRequest(String login, long serverCode, String sessionId) {
        this.login = login;
        this.serverCode = serverCode;
        this.sessionId = sessionId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(login);
        // The version is a constant rather than a constructor argument, so changing CLIENT_VERSION
        // changes every request.
        out.writeInt(CLIENT_VERSION);
        out.writeUnsignedInt(serverCode);
        out.writeUTF(sessionId);
    }
}
