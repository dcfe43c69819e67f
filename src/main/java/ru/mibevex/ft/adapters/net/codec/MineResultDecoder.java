/*
 * Reads the protocol 321 payload as four consecutive ints into a MineResultMessage. No length or
 * range checks are made.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодер результата добычи руды (протокол 321): четыре int подряд — {@code mode, times, num, crit}.
 */
public final class MineResultDecoder implements MessageDecoder<MineResultMessage> {

    public static final int PROTOCOL_ID = 321;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public MineResultMessage decode(ByteReader in) {
        // Unlike the validating decoders, this one has no null return path, and any bytes after
        // the sixteenth are left unread.
        MineResultMessage msg = new MineResultMessage();
        msg.mode = in.readInt();
        msg.times = in.readInt();
        msg.num = in.readInt();
        msg.crit = in.readInt();
        return msg;
    }
}
