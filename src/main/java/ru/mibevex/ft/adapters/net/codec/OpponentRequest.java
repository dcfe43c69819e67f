/*
 * Encodes a protocol 329 request whose only payload is the actor id as UTF; OpponentListDecoder
 * uses the same protocol id 329.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос списка соперников: пишет {@code writeUTF(actorId)}; {@code null} уходит пустой строкой. */
public final class OpponentRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 329;

    private final String actorId;

    public OpponentRequest(String actorId) {
        this.actorId = actorId == null ? "" : actorId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(actorId);
    }
}
