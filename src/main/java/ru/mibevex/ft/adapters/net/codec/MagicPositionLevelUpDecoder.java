/*
 * Decodes the 1702 reply as three ints in fixed order: node, level, then silver.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** S2C 1702: подтверждение повышения узла и серебро. */
public final class MagicPositionLevelUpDecoder implements MessageDecoder<MagicPositionLevelUpMessage> {
    public static final int PROTOCOL_ID = 1702;
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override public MagicPositionLevelUpMessage decode(ByteReader in) {
        MagicPositionLevelUpMessage message = new MagicPositionLevelUpMessage();
        message.node = in.readInt(); message.level = in.readInt(); message.silver = in.readInt();
        return message;
    }
}
