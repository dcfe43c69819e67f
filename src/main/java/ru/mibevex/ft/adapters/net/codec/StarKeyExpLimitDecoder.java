/*
 * Decodes the 1915 reply, whose body is one int stored in StarKeyExpLimitMessage.max.
 * StarKeyExpLimitRequest uses the same protocol id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decoder для 1915. */
public final class StarKeyExpLimitDecoder implements MessageDecoder<StarKeyExpLimitMessage> {
    public static final int PROTOCOL_ID = 1915;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public StarKeyExpLimitMessage decode(ByteReader in) {
        StarKeyExpLimitMessage m = new StarKeyExpLimitMessage();
        m.max = in.readInt();
        return m;
    }
}
