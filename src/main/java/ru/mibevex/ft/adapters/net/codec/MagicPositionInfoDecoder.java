/*
 * Decodes 1700: silver as an int, then a count of node-level pairs, each stored in levels.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер уровней узлов и серебра S2C 1700. */
public final class MagicPositionInfoDecoder implements MessageDecoder<MagicPositionInfoMessage> {
    public static final int PROTOCOL_ID = 1700;
    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public MagicPositionInfoMessage decode(ByteReader in) {
        MagicPositionInfoMessage message = new MagicPositionInfoMessage();
        message.silver = in.readInt();
        // A zero or negative count leaves levels empty.
        int nodes = in.readInt();
        for (int i = 0; i < nodes; i++) {
            int node = in.readInt();
            // A node that appears twice keeps the later level.
            message.levels.put(node, in.readInt());
        }
        return message;
    }
}
