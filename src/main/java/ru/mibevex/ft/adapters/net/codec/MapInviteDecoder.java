/*
 * Decodes protocol 313, a map invite, into a MapInviteMessage made of two ints.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class MapInviteDecoder implements MessageDecoder<MapInviteMessage> {
    public static final int PROTOCOL_ID = 313;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public MapInviteMessage decode(ByteReader in) {
        MapInviteMessage m = new MapInviteMessage();
        m.mapId = in.readInt();
        // The map id comes first and the first field second, and each is a four-byte int.
        m.first  = in.readInt();
        return m;
    }
}
