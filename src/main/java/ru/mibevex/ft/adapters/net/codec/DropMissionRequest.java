/*
 * Encodes request 603 to abandon a mission; the payload is the single mission id integer given to
 * the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Отказ от миссии. C→S 603, payload = 1×int32 — id миссии.
 */
public final class DropMissionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 603;

    private final int missionId;

    public DropMissionRequest(int missionId) {
        this.missionId = missionId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // This is the only field written, so the frame body is exactly one integer.
        out.writeInt(missionId);
    }
}
