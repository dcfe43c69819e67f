/*
 * Sends one ChallengeAction on protocol 2811. The action's fields are read when encode runs, not
 * when the request is constructed.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ChallengeAction;

public final class ChallengeActionRequest implements OutgoingRequest {
    private final ChallengeAction action;
    public ChallengeActionRequest(ChallengeAction action) { this.action = action; }
    public int protocolId() { return 2811; }

    @Override
    public void encode(ByteWriter output) {
        // The wire order is request id, mode as one byte, stage id as an int, then team and target
        // ids as UTF strings.
        output.writeUTF(action.requestId);
        output.writeByte(action.mode);
        output.writeInt(action.stageId);
        output.writeUTF(action.teamId);
        output.writeUTF(action.targetId);
    }
}
