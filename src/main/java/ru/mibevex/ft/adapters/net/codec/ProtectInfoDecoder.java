package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер состояния защиты. */
public final class ProtectInfoDecoder implements MessageDecoder<ProtectInfoMessage> {

    public static final int PROTOCOL_ID = 4502;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * {@code round} обязателен; {@code count} и {@code time} читаются, только если в потоке есть
     * ещё два {@code int}.
     */
    @Override
    public ProtectInfoMessage decode(ByteReader in) {
        ProtectInfoMessage message = new ProtectInfoMessage();
        message.round = in.readInt();
        // Needs room for both ints. With only four extra bytes, neither is read and hasProgress
        // stays false.
        if (in.bytesAvailable() >= Integer.BYTES * 2) {
            message.count = in.readInt();
            message.time = in.readInt();
            // Set only after both values have been read.
            message.hasProgress = true;
        }
        return message;
    }
}
