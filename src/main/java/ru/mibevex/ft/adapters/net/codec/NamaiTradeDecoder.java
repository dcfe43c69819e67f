/*
 * Parses a protocol 5591 trade result: a status byte, the request id as UTF, then mapId, offerId
 * and batches as ints. The fixed fields take 13 bytes, so frames under 15 bytes are dropped before
 * any read. A read that throws IllegalStateException yields null.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Итог обмена принимается только при известном статусе и без лишних байтов. */
public final class NamaiTradeDecoder implements MessageDecoder<NamaiTradeMessage> {
    @Override
    public int protocolId() {
        return 5591;
    }

    @Override
    public NamaiTradeMessage decode(ByteReader in) {
        if (in.bytesAvailable() < 15) return null;
        NamaiTradeMessage response = new NamaiTradeMessage();
        try {
            response.status = in.readUnsignedByte();
            response.requestId = in.readUTF();
            response.mapId = in.readInt();
            response.offerId = in.readInt();
            response.batches = in.readInt();
        } catch (IllegalStateException truncated) {
            return null;
        }
        // Accepted only with a status of 0..10 and every byte consumed.
        return response.status <= 10 && in.bytesAvailable() == 0 ? response : null;
    }
}
