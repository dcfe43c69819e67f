/*
 * Reads the chapter list notice into a ChapterListMessage. The payload is an int-counted array of
 * map ids, five progress ints, a byte-counted list of module ids, and an optional trailing event
 * id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes the chapter list notice (1000). */
public final class ChapterListDecoder implements MessageDecoder<ChapterListMessage> {

    public static final int PROTOCOL_ID = 1000;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ChapterListMessage decode(ByteReader in) {
        ChapterListMessage m = new ChapterListMessage();
        final int n = in.readInt();
        // The count is capped by the remaining bytes divided by 4, so a count too large for the
        // data fails before the array is allocated. For example, with 40 bytes left, at most 10
        // ids are accepted.
        if (n < 0 || n > in.bytesAvailable() / 4)
            throw new IllegalArgumentException("Invalid chapter list size: " + n);
        m.mapIds = new int[n];
        for (int i = 0; i < n; i++) m.mapIds[i] = in.readInt();
        m.maxInstanceId = in.readInt();
        m.currentInstanceId = in.readInt();
        m.towerId = in.readInt();
        m.maxEliteInstanceId = in.readInt();
        m.maxSkillInstanceId = in.readInt();
        // Byte-counted list of module ids.
        final int modules = in.readUnsignedByte();
        m.moduleIds = new int[modules];
        for (int i = 0; i < modules; i++) {
            m.moduleIds[i] = in.readUnsignedByte();
        }
        // Optional event instance id; stays -1 when absent.
        if (in.bytesAvailable() >= 4) {
            m.eventInstanceId = in.readInt();
        }
        return m;
    }
}
