/*
 * Encodes a challenge as an int index followed by a UTF defender actor id. GmgRivalBean carries
 * index and actorId fields of the same types.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GmgChallengeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5302;

    private final int    index;
    private final String defenderActorId;

    public GmgChallengeRequest(int index, String defenderActorId) {
        this.index           = index;
        this.defenderActorId = defenderActorId;
    }

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        // The index is written before the string. Swapping the two writes changes the wire layout.
        out.writeInt(index);
        out.writeUTF(defenderActorId);
    }
}
