/*
 * Decodes S2C 2700 energy into VitMessage, reading vit and then buyTimes as two untagged ints with
 * no length check.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link VitMessage}. */
public final class VitDecoder implements MessageDecoder<VitMessage> {

    public static final int PROTOCOL_ID = 2700;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public VitMessage decode(ByteReader in) {
        VitMessage m = new VitMessage();
        m.vit = in.readInt();
        m.buyTimes = in.readInt();
        return m;
    }
}
