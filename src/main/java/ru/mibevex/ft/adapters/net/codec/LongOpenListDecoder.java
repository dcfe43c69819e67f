/*
 * Decodes the 3611 list, keeping its length and its first value as the screen. Every value is read
 * so the body is fully consumed, but only the first is kept.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер списка 3611: первое значение списка задаёт экран. */
public final class LongOpenListDecoder implements MessageDecoder<LongOpenListMessage> {
    public static final int PROTOCOL_ID = 3611;
    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public LongOpenListMessage decode(ByteReader in) {
        LongOpenListMessage message = new LongOpenListMessage();
        message.count = in.readInt();
        // A zero or negative count reads nothing, and screen stays 0.
        for (int index = 0; index < message.count; index++) {
            int value = in.readInt();
            if (index == 0) message.screen = value;
        }
        return message;
    }
}
