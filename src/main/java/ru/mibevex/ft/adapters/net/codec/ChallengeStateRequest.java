/*
 * Requests the challenge state under protocol id 2810, the same id ChallengeStateDecoder handles.
 * The payload is only the stage id, written as one int.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ChallengeStateRequest implements OutgoingRequest {
    private final int stageId;

    public ChallengeStateRequest(int stageId) {
        this.stageId = stageId;
    }

    @Override
    public int protocolId() {
        return 2810;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(stageId);
    }
}
