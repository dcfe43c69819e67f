/*
 * Turns a 3803 payload into a DragonInfoMessage by reading five integers in a fixed order straight
 * into its public fields.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 3803 — статус дракона. Payload: 5 × int32 —
 * {@code lastTimes, cdTime, questionId, state, answerId}.
 */
public final class DragonInfoDecoder implements MessageDecoder<DragonInfoMessage> {

    public static final int PROTOCOL_ID = 3803;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public DragonInfoMessage decode(ByteReader in) {
        DragonInfoMessage m = new DragonInfoMessage();
        // Read order must match the wire order lastTimes, cdTime, questionId, state, answerId;
        // swapping two reads would silently mix up fields of the same type.
        m.lastTimes = in.readInt();
        m.cdTime = in.readInt();
        m.questionId = in.readInt();
        m.state = in.readInt();
        m.answerId = in.readInt();
        return m;
    }
}
