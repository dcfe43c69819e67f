/*
 * Decodes S2C 335 into the array of received VIP levels, reading an int count and then at most as
 * many ints as the remaining bytes can hold.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link VipAwardListMessage}. */
public final class VipAwardListDecoder implements MessageDecoder<VipAwardListMessage> {

    public static final int PROTOCOL_ID = 335;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public VipAwardListMessage decode(ByteReader in) {
        VipAwardListMessage m = new VipAwardListMessage();
        int count = in.readInt();
        // A zero or negative count returns the message with its default empty array.
        if (count <= 0) {
            return m;
        }
        // не доверяем count слепо — не больше, чем реально лежит в байтах
        int n = Math.min(count, in.bytesAvailable() / 4);
        // Worked case: count 10 with 12 bytes left gives n = 3, so three levels are read.
        int[] levels = new int[n];
        for (int i = 0; i < n; i++) {
            levels[i] = in.readInt();
        }
        m.levels = levels;
        return m;
    }
}
