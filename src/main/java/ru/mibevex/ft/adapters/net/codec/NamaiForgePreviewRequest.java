/*
 * Encodes a protocol 5592 preview request as the target alone, written by NamaiForgeWire in the
 * same form the develop request uses, but without a request id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/** Запрос превью ковки для цели. */
public final class NamaiForgePreviewRequest implements OutgoingRequest {
    private final NamaiForgeTarget target;

    public NamaiForgePreviewRequest(NamaiForgeTarget target) {
        this.target = target;
    }

    @Override
    public int protocolId() {
        return 5592;
    }

    @Override
    public void encode(ByteWriter out) {
        NamaiForgeWire.target(out, target);
    }
}
