/*
 * Reads the protocol 4710 waiting-player push, a single int, into GrinderWaitMessage.person. The
 * count is stored as received, with no range check.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * How many players are waiting. Protocol 4710.
 */
public final class GrinderWaitDecoder implements MessageDecoder<GrinderWaitMessage> {

    public static final int PROTOCOL_ID = 4710;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderWaitMessage decode(ByteReader in) {
        GrinderWaitMessage m = new GrinderWaitMessage();
        m.person = in.readInt();
        return m;
    }
}
