/*
 * Reads the chapter-entered notice as one int chapter id into a fresh ChapterEnteredMessage. The
 * decoder makes no range or trailing-byte checks, so extra bytes are ignored.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes the chapter-entered notice (1001). */
public final class ChapterEnteredDecoder implements MessageDecoder<ChapterEnteredMessage> {

    public static final int PROTOCOL_ID = 1001;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ChapterEnteredMessage decode(ByteReader in) {
        ChapterEnteredMessage m = new ChapterEnteredMessage();
        m.chapterId = in.readInt();
        return m;
    }
}
