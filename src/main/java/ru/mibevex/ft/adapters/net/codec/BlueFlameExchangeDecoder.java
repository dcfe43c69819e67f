/*
 * Decodes the exchange reply, returning null instead of throwing when the frame is short or torn,
 * has an out-of-range status, or has trailing bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Ответ {@code 5596}. Неполный или неверный кадр даёт {@code null}.
 */
public final class BlueFlameExchangeDecoder implements MessageDecoder<BlueFlameExchangeMessage> {

    @Override
    public int protocolId() {
        return 5596;
    }

    @Override
    public BlueFlameExchangeMessage decode(ByteReader payload) {
        // Payloads under 7 bytes are turned away before any read.
        if (payload.bytesAvailable() < 7) {
            return null;
        }
        BlueFlameExchangeMessage result = new BlueFlameExchangeMessage();
        // An IllegalStateException from these reads is treated as a torn frame and mapped to null.
        try {
            result.status = payload.readUnsignedByte();
            result.requestId = payload.readUTF();
            result.mapId = payload.readInt();
        } catch (IllegalStateException tornFrame) {
            // Кадр оборван.
            return null;
        }
        // Status must be 0 to 9, and the three fields must use the whole payload.
        if (result.status > 9 || payload.bytesAvailable() != 0) {
            return null;
        }
        return result;
    }
}
