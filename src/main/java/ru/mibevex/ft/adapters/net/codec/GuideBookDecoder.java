/*
 * Reads protocol 2500 as an int count followed by that many pairs of ints, bookId then state. Each
 * pair is appended to GuideBookMessage.list in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * The guide-book state push, protocol 2500: one count, then a row per book entry.
 */
public final class GuideBookDecoder implements MessageDecoder<GuideBookMessage> {

    public static final int PROTOCOL_ID = 2500;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuideBookMessage decode(ByteReader in) {
        GuideBookMessage m = new GuideBookMessage();
        // Duplicate bookIds stay as separate rows, and a count of zero or less gives an empty
        // list.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            GuideBookBean b = new GuideBookBean();
            b.bookId = in.readInt();
            b.state = in.readInt();
            m.list.add(b);
        }
        return m;
    }
}
