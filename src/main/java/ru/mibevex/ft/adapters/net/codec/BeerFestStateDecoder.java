/*
 * Decodes the festival state frame field by field, guarding each read with a byte check so a
 * truncated frame yields defaults rather than an error. Slot records are read while the count
 * allows and 16 bytes remain, and the rest then feeds the received map. readReceived and readInt
 * are shared with BeerFestSpinDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Server {@code 5510} state, see {@link BeerFestStateMessage}.
 *
 * <p>Every field is optional: a missing field keeps its default value.</p>
 */
public final class BeerFestStateDecoder implements MessageDecoder<BeerFestStateMessage> {

    public static final int PROTOCOL_ID = 5510;

    private static final int SLOT_BYTES = 16;    // slot int, item int, count int, weight int
    private static final int RECEIVED_BYTES = 8; // slot int, count int

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public BeerFestStateMessage decode(ByteReader payload) {
        BeerFestStateMessage message = new BeerFestStateMessage();
        message.active = readInt(payload, 0);
        message.tickets = readInt(payload, 0);
        // endsAt needs a full 8 bytes; with 4 to 7 bytes left it stays 0 and those bytes pass to
        // the next readInt.
        message.endsAt = payload.bytesAvailable() < 8 ? 0L : payload.readLong();
        message.totalWeight = readInt(payload, 0);

        int count = readInt(payload, 0);
        // A negative count reads nothing, and a count larger than the data stops at the last whole
        // 16-byte slot.
        for (int i = 0; i < count && payload.bytesAvailable() >= SLOT_BYTES; i++) {
            BeerFestStateMessage.Slot slot = new BeerFestStateMessage.Slot();
            slot.slot = payload.readInt();
            slot.itemId = payload.readInt();
            slot.count = payload.readInt();
            slot.weight = payload.readInt();
            message.slots.add(slot);
        }
        message.received = readReceived(payload);
        return message;
    }

    /** Optional slot-to-count map; {@code null} if absent. */
    static Map<Integer, Integer> readReceived(ByteReader buffer) {
        // The result is null only when fewer than 4 bytes remain; once the count is present the
        // result is a map, possibly empty.
        if (buffer.bytesAvailable() < 4) {
            return null;
        }
        int count = buffer.readInt();
        // A LinkedHashMap keeps wire order, and a repeated slot key keeps the last count read.
        Map<Integer, Integer> result = new LinkedHashMap<>();
        for (int i = 0; i < count && buffer.bytesAvailable() >= RECEIVED_BYTES; i++) {
            int slot = buffer.readInt();
            result.put(slot, buffer.readInt());
        }
        return result;
    }

    /**
     * Returns absent instead of reading when fewer than 4 bytes are left, leaving the reader where
     * it was.
     */
    static int readInt(ByteReader buffer, int absent) {
        return buffer.bytesAvailable() < 4 ? absent : buffer.readInt();
    }
}
