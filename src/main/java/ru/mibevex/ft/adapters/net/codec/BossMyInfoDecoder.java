/*
 * Produces a new BossMyInfoMessage for each protocol 2103 reply by reading three ints and a long
 * in fixed order, then an optional long.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодирует протокол 2103 — личные данные игрока по текущему боссу:
 * базовое состояние, затем, если остались байты, — максимальный урон.
 */
public final class BossMyInfoDecoder implements MessageDecoder<BossMyInfoMessage> {

    public static final int PROTOCOL_ID = 2103;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public BossMyInfoMessage decode(ByteReader in) {
        BossMyInfoMessage message = new BossMyInfoMessage();
        message.state = in.readInt();
        message.bornTime = in.readInt();
        message.upRatio = in.readInt();
        message.damageHp = in.readLong();
        // Any leftover byte is taken as the maximum damage long. When none remain, maxDamage stays
        // 0 and hasMaxDamage stays false, so callers should test the flag, not the value.
        if (in.bytesAvailable() > 0) {
            message.maxDamage = in.readLong();
            message.hasMaxDamage = true;
        }
        return message;
    }
}
