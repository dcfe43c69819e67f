/*
 * Reads a protocol 4703 push of two ints, the inspire count and then the recover count, into a new
 * GrinderBoostMessage. GrinderConsumeRequest sends its consume action under the same id 4703.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Inspire/recover counters after a boost/recover consume action. Protocol 4703.
 */
public final class GrinderBoostDecoder implements MessageDecoder<GrinderBoostMessage> {

    public static final int PROTOCOL_ID = 4703;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderBoostMessage decode(ByteReader in) {
        GrinderBoostMessage m = new GrinderBoostMessage();
        m.inspireTimes = in.readInt();
        m.recoverTimes = in.readInt();
        return m;
    }
}
