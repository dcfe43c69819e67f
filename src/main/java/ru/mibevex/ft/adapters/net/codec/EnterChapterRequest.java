/*
 * Encodes request 1001 to enter a chapter at a given gate, written as two integers: chapter id,
 * then gate index.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 1001 — вход в главу по {@code chapterId} и узлу {@code gateIndex}.
 */
public final class EnterChapterRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1001;

    private final int chapterId;
    private final int gateIndex;

    public EnterChapterRequest(int chapterId, int gateIndex) {
        this.chapterId = chapterId;
        this.gateIndex = gateIndex;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Order is fixed on the wire, chapter id first and gate index second; neither value is
        // range-checked.
        out.writeInt(chapterId);
        out.writeInt(gateIndex);
    }
}
