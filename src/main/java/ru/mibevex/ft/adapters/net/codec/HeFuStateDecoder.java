package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Decoder for 3612: {@code long} remaining, {@code int} total, {@code int}
 * count + {@code count × {int id, int state}}.
 */
public final class HeFuStateDecoder implements MessageDecoder<HeFuStateMessage> {

    public static final int PROTOCOL_ID = 3612;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public HeFuStateMessage decode(ByteReader in) {
        HeFuStateMessage msg = new HeFuStateMessage();
        // Fixed order: an eight-byte remaining, a four-byte total, then the tier count.
        msg.remaining = in.readLong();
        msg.total = in.readInt();
        int count = in.readInt();
        // A count of zero or less gives an empty list; each tier is two ints, eight bytes.
        for (int i = 0; i < count; i++) {
            HeFuTierBean t = new HeFuTierBean();
            t.id = in.readInt();
            t.state = in.readInt();
            msg.list.add(t);
        }
        return msg;
    }
}
