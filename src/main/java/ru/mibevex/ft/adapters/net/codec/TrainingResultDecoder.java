/*
 * Decodes the S2C 311 training result into TrainingResultMessage: an unsigned byte role id, then
 * three short stat gains.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link TrainingResultMessage}. */
public final class TrainingResultDecoder implements MessageDecoder<TrainingResultMessage> {

    public static final int PROTOCOL_ID = 311;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TrainingResultMessage decode(ByteReader in) {
        TrainingResultMessage m = new TrainingResultMessage();
        // Read as unsigned, so a byte of 200 stays 200 instead of becoming -56.
        m.roleId = in.readUnsignedByte();
        m.addDex = in.readShort();
        m.addMnd = in.readShort();
        m.addInt = in.readShort();
        return m;
    }
}
