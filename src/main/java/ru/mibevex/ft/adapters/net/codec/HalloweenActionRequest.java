/*
 * Serialises a HalloweenAction as a protocol 5621 request, the same id that HalloweenResultDecoder
 * answers to.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.HalloweenAction;

public final class HalloweenActionRequest implements OutgoingRequest {

    private final HalloweenAction action;

    public HalloweenActionRequest(HalloweenAction action) {
        this.action = action;
    }

    @Override
    public int protocolId() {
        return 5621;
    }

    @Override
    public void encode(ByteWriter out) {
        // Field order is fixed as request id, mode, target, expected run id. The action must be
        // non-null by the time encode runs.
        out.writeUTF(action.requestId);
        out.writeInt(action.mode);
        out.writeInt(action.target);
        out.writeUTF(action.expectedRunId);
    }
}
