/*
 * Encodes a ManacatIntent as the outgoing request for protocol 5630, the same id ManacatDecoder
 * answers on.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ManacatIntent;

public final class ManacatRequest implements OutgoingRequest {
    private final ManacatIntent request;

    public ManacatRequest(ManacatIntent request) { this.request = request; }

    @Override public int protocolId() { return 5_630; }

    @Override
    public void encode(ByteWriter out) {
        // The order is five ints (action, model, slot, position, itemId), then two UTF strings
        // (requestId and token). Reordering these calls breaks the layout.
        out.writeInt(request.action);
        out.writeInt(request.model);
        out.writeInt(request.slot);
        out.writeInt(request.position);
        out.writeInt(request.itemId);
        out.writeUTF(request.requestId);
        out.writeUTF(request.token);
    }
}
