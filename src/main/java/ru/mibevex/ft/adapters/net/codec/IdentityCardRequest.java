/*
 * Encodes an IdentityCardChange as the protocol 5521 request. IdentityCardResultDecoder reads the
 * reply under this same PROTOCOL_ID.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.IdentityCardChange;

/** Outgoing identity-card request. */
public final class IdentityCardRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 5521;

    private final IdentityCardChange change;

    public IdentityCardRequest(IdentityCardChange change) {
        this.change = change;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The order is fixed as request id, position, item id, nickname, gender. The reply decoder
        // reads a request id first.
        out.writeUTF(change.requestId);
        out.writeInt(change.position);
        out.writeInt(change.itemId);
        out.writeUTF(change.nickname);
        out.writeInt(change.gender);
    }
}
