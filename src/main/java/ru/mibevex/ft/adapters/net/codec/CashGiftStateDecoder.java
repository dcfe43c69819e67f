/*
 * Builds a fresh CashGiftStateMessage from a protocol 3608 reply: three longs for start, end and
 * time, an int day, then a counted list of day cells. The body has no optional tail and no check
 * for leftover bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодирует протокол 3608 — состояние подарка.
 */
public final class CashGiftStateDecoder implements MessageDecoder<CashGiftStateMessage> {

    public static final int PROTOCOL_ID = 3608;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public CashGiftStateMessage decode(ByteReader in) {
        CashGiftStateMessage message = new CashGiftStateMessage();
        message.start = in.readLong();
        message.end = in.readLong();
        message.time = in.readLong();
        message.day = in.readInt();
        // Zero or a negative count leaves the list empty. Each entry is two ints, read as day and
        // then value.
        int count = in.readInt();
        for (int index = 0; index < count; index++) {
            CashGiftDayBean bean = new CashGiftDayBean();
            bean.day = in.readInt();
            bean.value = in.readInt();
            message.list.add(bean);
        }
        return message;
    }
}
