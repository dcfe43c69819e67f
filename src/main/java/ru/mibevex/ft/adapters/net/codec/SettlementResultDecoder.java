/*
 * Decodes the reply to SettlementRequest under the same protocol id, returning null unless the
 * body is exactly the expected size.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class SettlementResultDecoder implements MessageDecoder<SettlementResultMessage> {
    @Override public int protocolId() { return SettlementRequest.PROTOCOL_ID; }

    @Override public SettlementResultMessage decode(ByteReader reader) {
        // byte result + int mapId + long silver = exactly 13 bytes.
        if (reader.bytesAvailable() != 13) return null;
        SettlementResultMessage message = new SettlementResultMessage();
        // result is read unsigned, so it ranges 0..255; the three reads then consume all 13 bytes
        // checked above.
        message.result = reader.readUnsignedByte();
        message.settlementMapId = reader.readInt();
        message.silver = reader.readLong();
        return message;
    }
}
