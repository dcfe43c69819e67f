/*
 * Outgoing protocol 607 request for one guide step, which encode writes as a one-element list.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос по шагу гайда (protocol 607). Тело: int count = 1, int stepId.
 */
public final class GuideRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 607;

    private final int stepId;

    public GuideRequest(int stepId) {
        this.stepId = stepId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The fixed count of 1 gives the same count-then-ids layout GuideDecoder reads, holding
        // only stepId.
        out.writeInt(1);
        out.writeInt(stepId);
    }
}
