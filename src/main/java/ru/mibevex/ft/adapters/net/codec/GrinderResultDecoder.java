/*
 * Reads the protocol 4709 final result as four ints into a GrinderResultMessage: blue score, red
 * score, max score and win, in that order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Final per-team scores. Protocol 4709.
 */
public final class GrinderResultDecoder implements MessageDecoder<GrinderResultMessage> {

    public static final int PROTOCOL_ID = 4709;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderResultMessage decode(ByteReader in) {
        GrinderResultMessage m = new GrinderResultMessage();
        // Here blue is read before red, the reverse of GrinderScoreDecoder's order, so the two
        // decoders must not share read code.
        m.blueScore = in.readInt();
        m.redScore = in.readInt();
        m.maxScore = in.readInt();
        m.win = in.readInt();
        return m;
    }
}
