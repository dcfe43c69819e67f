/*
 * Decodes S2C 6003 by reading a single UTF string into WheelNoticeMessage.text, replacing its
 * empty default; no other bytes are read.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link WheelNoticeMessage}. */
public final class WheelNoticeDecoder implements MessageDecoder<WheelNoticeMessage> {

    public static final int PROTOCOL_ID = 6003;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public WheelNoticeMessage decode(ByteReader in) {
        WheelNoticeMessage m = new WheelNoticeMessage();
        m.text = in.readUTF();
        return m;
    }
}
