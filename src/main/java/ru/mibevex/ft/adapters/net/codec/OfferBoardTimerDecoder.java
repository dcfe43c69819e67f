/*
 * Reads the protocol 1511 payload as a single signed int of milliseconds, so negative values pass
 * through. The largest value, 2147483647 ms, is about 24.8 days.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодер таймера доски поручений (протокол 1511): один int — длительность в миллисекундах.
 */
public final class OfferBoardTimerDecoder implements MessageDecoder<OfferBoardTimerMessage> {

    public static final int PROTOCOL_ID = 1511;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public OfferBoardTimerMessage decode(ByteReader in) {
        OfferBoardTimerMessage msg = new OfferBoardTimerMessage();
        msg.millis = in.readInt();
        return msg;
    }
}
