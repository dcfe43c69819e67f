/*
 * Reads the 3606 reply into a new LevelMadmanMessage as int level, long deadline and int canClaim,
 * in that order. Because deadline is a long read between the two ints, reordering the reads would
 * misalign canClaim.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * 3606 LevelMadman — ответ на запрос. Формат:
 * {@code [int level][long deadline][int canClaim]}.
 */
public final class LevelMadmanDecoder implements MessageDecoder<LevelMadmanMessage> {

    public static final int PROTOCOL_ID = 3606;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public LevelMadmanMessage decode(ByteReader in) {
        LevelMadmanMessage m = new LevelMadmanMessage();
        m.level = in.readInt();
        m.deadline = in.readLong();
        m.canClaim = in.readInt();
        return m;
    }
}
