/*
 * Decodes S2C 1907 into a list of two-element int arrays, one per character, after an int count.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link TurntablePersonsMessage}. */
public final class TurntablePersonsDecoder implements MessageDecoder<TurntablePersonsMessage> {

    public static final int PROTOCOL_ID = 1907;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TurntablePersonsMessage decode(ByteReader in) {
        TurntablePersonsMessage m = new TurntablePersonsMessage();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Java evaluates an array initializer left to right, so element 0 is the first byte in
            // the packet; a count of zero or less gives an empty list.
            m.states.add(new int[]{in.readByte(), in.readByte()});
        }
        return m;
    }
}
