/*
 * Encodes a protocol 5593 request as the target in NamaiForgeWire's form, then the request id as
 * UTF. The reply decoder accepts a requestId only in canonical UUID text.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/** Заявка на ковку: цель и идентификатор заявки. */
public final class NamaiForgeDevelopRequest implements OutgoingRequest {
    private final NamaiForgeTarget target;
    private final String requestId;

    public NamaiForgeDevelopRequest(NamaiForgeTarget target, String requestId) {
        this.target = target;
        this.requestId = requestId;
    }

    @Override
    public int protocolId() {
        return 5593;
    }

    @Override
    public void encode(ByteWriter out) {
        NamaiForgeWire.target(out, target);
        out.writeUTF(requestId);
    }
}
