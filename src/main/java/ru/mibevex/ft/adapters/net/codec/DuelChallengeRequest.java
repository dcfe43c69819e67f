/*
 * Encodes request 4800, which challenges an actor to a duel; the actor id is the only payload
 * field and is written as UTF.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Вызывает актера на дуэль. C→S 4800, payload UTF(actorId). */
public final class DuelChallengeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4800;

    private final String actorId;

    public DuelChallengeRequest(String actorId) {
        // Null is replaced with the empty string so writeUTF never receives null.
        this.actorId = actorId == null ? "" : actorId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(actorId);
    }
}
