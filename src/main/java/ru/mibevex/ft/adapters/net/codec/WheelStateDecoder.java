/*
 * Decodes S2C 6000 wheel state into WheelStateMessage: a long actTime, then four ints: count,
 * happy, freeSeconds and itemId.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link WheelStateMessage}. */
public final class WheelStateDecoder implements MessageDecoder<WheelStateMessage> {

    public static final int PROTOCOL_ID = 6000;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public WheelStateMessage decode(ByteReader in) {
        WheelStateMessage m = new WheelStateMessage();
        // The long comes first and the ints follow it; reordering these reads would misalign every
        // field after it.
        m.actTime = in.readLong();
        m.count = in.readInt();
        m.happy = in.readInt();
        m.freeSeconds = in.readInt();
        m.itemId = in.readInt();
        return m;
    }
}
