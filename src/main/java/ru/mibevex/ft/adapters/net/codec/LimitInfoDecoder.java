/*
 * Reads message 2000 as a count followed by that many (id, current) int pairs. The pairs are
 * appended to LimitInfoMessage.limits in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * 2000 LimitInfo декодер: тело = int N, потом N пар {@code (int id, int current)}.
 */
public final class LimitInfoDecoder implements MessageDecoder<LimitInfoMessage> {

    public static final int PROTOCOL_ID = 2000;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public LimitInfoMessage decode(ByteReader in) {
        LimitInfoMessage m = new LimitInfoMessage();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            // Each pair gets its own two-element array, with index 0 holding the id and index 1
            // the current value. A count of 0 or less leaves limits empty.
            int[] limit = new int[2];
            limit[0] = in.readInt();
            limit[1] = in.readInt();
            m.limits.add(limit);
        }
        return m;
    }
}
