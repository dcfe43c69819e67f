/*
 * Reads the protocol 4711 rank push, a single int, into a new GrinderRankMessage. The value is
 * stored as received, with no range check.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Server-authoritative rank push. Protocol 4711.
 */
public final class GrinderRankDecoder implements MessageDecoder<GrinderRankMessage> {

    public static final int PROTOCOL_ID = 4711;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderRankMessage decode(ByteReader in) {
        GrinderRankMessage m = new GrinderRankMessage();
        m.rank = in.readInt();
        return m;
    }
}
