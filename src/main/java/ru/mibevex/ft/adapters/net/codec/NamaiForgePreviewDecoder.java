/*
 * Parses a protocol 5592 preview: a status byte, then target and quote through NamaiForgeWire. The
 * frame must be exactly 53 bytes, and the decoder makes no check for leftover bytes. There is no
 * try/catch here, so an exception from the reads propagates to the caller instead of becoming
 * null.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Ответ отклоняется целиком, если статус неизвестен или успешная цена не подходит к цели. */
public final class NamaiForgePreviewDecoder implements MessageDecoder<NamaiForgePreviewMessage> {
    @Override
    public int protocolId() {
        return 5592;
    }

    @Override
    public NamaiForgePreviewMessage decode(ByteReader in) {
        if (in.bytesAvailable() != 53) return null;
        NamaiForgePreviewMessage response = new NamaiForgePreviewMessage();
        response.status = in.readUnsignedByte();
        response.target = NamaiForgeWire.target(in);
        response.quote = NamaiForgeWire.quote(in);
        // The quote is checked against the target only for status 0; any status above 11 is
        // rejected.
        return response.status <= 11
                && (response.status != 0
                || response.quote.validFor(response.target)) ? response : null;
    }
}
