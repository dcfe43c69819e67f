/*
 * Decodes the S2C 703 tree information into TreeUpdateMessage: two UTF strings, owner id then
 * name, followed by five ints in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодер {@link TreeUpdateMessage}.
 */
public final class TreeUpdateDecoder implements MessageDecoder<TreeUpdateMessage> {

    public static final int PROTOCOL_ID = 703;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TreeUpdateMessage decode(ByteReader in) {
        TreeUpdateMessage m = new TreeUpdateMessage();
        // The strings come first, so every int after them starts at an offset set by both string
        // lengths; no length checks are made.
        m.ownerId = in.readUTF();
        m.ownerName = in.readUTF();
        m.level = in.readInt();
        m.exp = in.readInt();
        m.waterCount = in.readInt();
        m.getCount = in.readInt();
        m.coldTime = in.readInt();
        return m;
    }
}
