/*
 * Decodes S2C 5512 into a TimedBuffsMessage by reading an int count and then id, value and remain
 * ints per buff, stopping at the last record that fits in the bytes left.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link TimedBuffsMessage}. */
public final class TimedBuffsDecoder implements MessageDecoder<TimedBuffsMessage> {

    public static final int PROTOCOL_ID = 5512;

    private static final int RECORD_BYTES = 12;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TimedBuffsMessage decode(ByteReader in) {
        TimedBuffsMessage msg = new TimedBuffsMessage();
        // A body too short for the count int gives back an empty message.
        if (in.bytesAvailable() < 4) {
            return msg;
        }
        int count = in.readInt();
        // The loop stops at whichever runs out first, for example count 3 with 30 bytes left reads
        // two records (24 bytes); a zero or negative count reads none.
        for (int i = 0; i < count && in.bytesAvailable() >= RECORD_BYTES; i++) {
            TimedBuffsMessage.Record r = new TimedBuffsMessage.Record();
            r.id = in.readInt();
            r.value = in.readInt();
            r.remain = in.readInt();
            msg.buffs.add(r);
        }
        return msg;
    }
}
