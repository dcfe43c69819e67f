/*
 * Request 604 carrying one mission id. It has the same 4-byte body layout as
 * FinishMissionByCashRequest and differs only in protocol id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Завершает задание обычным путём ({@code 604}).
 */
public final class FinishMissionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 604;

    private final int missionId;

    public FinishMissionRequest(int missionId) {
        this.missionId = missionId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The body is exactly this one 4-byte int.
        out.writeInt(missionId);
    }
}
