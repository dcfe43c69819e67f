/*
 * Reads protocol 101 as message text, vcode, a counted list of server entries, and then the
 * session id that follows the list.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** protocolId 101: список серверов. */
public final class ServerListDecoder implements MessageDecoder<ServerListMessage> {
    public static final int PROTOCOL_ID = 101;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public ServerListMessage decode(ByteReader in) {
        ServerListMessage m = new ServerListMessage();
        m.msg = in.readUTF();
        m.vcode = in.readUTF();
        // count is not bounded; zero or negative leaves servers empty.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            ServerBean s = new ServerBean();
            // serverId is unsigned 32-bit widened to long, so values above 2147483647 stay
            // positive.
            s.serverId = in.readUnsignedInt();
            s.ip = in.readUTF();
            s.port = in.readInt();
            s.name = in.readUTF();
            // Any nonzero byte counts as online.
            s.online = in.readUnsignedByte() != 0;
            m.servers.add(s);
        }
        m.sessionId = in.readUTF();
        return m;
    }
}
