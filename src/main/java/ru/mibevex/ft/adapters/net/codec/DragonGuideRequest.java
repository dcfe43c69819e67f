/*
 * Builds request 3802, which carries a single answer id for the dragon's question; the payload is
 * that one integer and nothing else.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 3802 — ответ на вопрос дракона. payload = int answerId. */
public final class DragonGuideRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3802;

    /**
     * Written as is in encode, with no validation of the id.
     */
    private final int answerId;

    public DragonGuideRequest(int answerId) {
        this.answerId = answerId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(answerId);
    }
}
