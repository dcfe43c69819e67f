/*
 * Decodes the Dark world state as fifteen ints: cat, level, points to next, ten bonuses and two
 * trailing values. Any field that is cut off defaults to zero instead of failing.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** S2C 5503: актуальное состояние Тёмного мира и онлайн. */
public final class DarkWorldStateDecoder implements MessageDecoder<DarkWorldStateMessage> {

    public static final int PROTOCOL_ID = 5503;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public DarkWorldStateMessage decode(ByteReader in) {
        DarkWorldStateMessage message = new DarkWorldStateMessage();
        message.cat = readInt(in);
        message.level = readInt(in);
        message.pointsToNext = readInt(in);
        for (int index = 0; index < DarkWorldStateMessage.BONUS_COUNT; index++) {
            message.bonus[index] = readInt(in);
        }
        message.freeMinutesLeft = readInt(in);
        message.darkOnline = readInt(in);
        return message;
    }

    private static int readInt(ByteReader in) {
        // Nothing is consumed once fewer than four bytes remain, so truncation zeroes everything
        // after the cut. A 12-byte body fills cat, level and pointsToNext and leaves every bonus
        // and both later fields at 0. Bytes past the 60th are ignored.
        return in.bytesAvailable() < 4 ? 0 : in.readInt();
    }
}
