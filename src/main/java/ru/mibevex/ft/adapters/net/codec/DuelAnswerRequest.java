/*
 * Encodes request 4801, which answers a duel challenge: the challenger's actor id as a UTF string,
 * then the mode integer, where ACCEPT is 0 and DECLINE is 1.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Отвечает на вызов: {@code DuelAnswerRequest.ACCEPT} / {@code DuelAnswerRequest.DECLINE}. */
public final class DuelAnswerRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4801;
    public static final int ACCEPT = 0;
    public static final int DECLINE = 1;

    private final String actorId;
    private final int mode;

    public DuelAnswerRequest(String actorId, int mode) {
        // A null id becomes the empty string, so encode always hands writeUTF a non-null value.
        this.actorId = actorId == null ? "" : actorId;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(actorId);
        out.writeInt(mode);
    }
}
