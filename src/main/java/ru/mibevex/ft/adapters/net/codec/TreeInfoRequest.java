/*
 * Builds C2S 703, which asks for a tree's information by owner id; TreeUpdateDecoder registers the
 * same number for S2C.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос информации о дереве: C2S 703 {@code ownerId:UTF}.
 */
public final class TreeInfoRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 703;

    private final String ownerId;

    public TreeInfoRequest(String ownerId) {
        // Null becomes an empty string, so the final field is never null when encode writes it.
        this.ownerId = ownerId == null ? "" : ownerId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(ownerId);
    }
}
