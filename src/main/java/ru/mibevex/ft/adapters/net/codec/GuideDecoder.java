/*
 * Decodes a protocol 607 body into a GuideMessage: an int count, then that many int step ids, with
 * the count checked against the remaining bytes before the array is allocated.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Список id шагов гайда (protocol 607). Тело: int count, затем {@code count} значений int id.
 */
public final class GuideDecoder implements MessageDecoder<GuideMessage> {

    public static final int PROTOCOL_ID = 607;

    private static final int ID_BYTES = 4;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuideMessage decode(ByteReader in) {
        GuideMessage msg = new GuideMessage();

        int count = in.readInt();
        int available = in.bytesAvailable();
        // Dividing instead of multiplying avoids overflow; with 10 bytes left, 10 / 4 = 2, so a
        // count of 3 is rejected.
        if (count < 0 || count > available / ID_BYTES) {
            throw new IllegalStateException("S2C " + PROTOCOL_ID + ": счётчик " + (count & 0xFFFFFFFFL)
                    + " при " + available + " байтах тела");
        }
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readInt();
        }
        msg.ids = ids;
        return msg;
    }
}
