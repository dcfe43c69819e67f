/*
 * Parses a protocol 5593 result: a status byte, the request id as UTF, then target and quote
 * through NamaiForgeWire. The frame is dropped in any of these cases: fewer than 55 bytes, a
 * failed read, a non-canonical UUID, leftover bytes, a status above 11, or status 0 with a quote
 * that is not validFor the target.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.UUID;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Итог ковки; цена проверяется по цели только при успешном статусе. */
public final class NamaiForgeDevelopDecoder implements MessageDecoder<NamaiForgeDevelopMessage> {
    @Override
    public int protocolId() {
        return 5593;
    }

    @Override
    public NamaiForgeDevelopMessage decode(ByteReader in) {
        if (in.bytesAvailable() < 55) return null;
        NamaiForgeDevelopMessage response = new NamaiForgeDevelopMessage();
        try {
            response.status = in.readUnsignedByte();
            response.requestId = in.readUTF();
            response.target = NamaiForgeWire.target(in);
            response.quote = NamaiForgeWire.quote(in);
            // The id round-trips through UUID.fromString and toString, so only the canonical
            // lowercase, hyphenated form is accepted, and uppercase hex fails. A malformed id
            // makes fromString throw IllegalArgumentException, which the catch turns into null.
            if (!UUID.fromString(response.requestId).toString().equals(response.requestId)) return null;
        } catch (IllegalStateException | IllegalArgumentException e) {
            return null;
        }
        // The quote is compared with the target only when status is 0; other known statuses are
        // accepted whatever the quote holds.
        return in.bytesAvailable() == 0 && response.status <= 11
                && (response.status != 0
                || response.quote.validFor(response.target)) ? response : null;
    }
}
