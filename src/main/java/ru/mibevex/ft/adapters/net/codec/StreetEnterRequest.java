/*
 * Outgoing 4401 request that sends only the street id, as one int. The id is fixed at
 * construction.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 4401: войти в улицу. */
public final class StreetEnterRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 4401;
    private final int streetId;

    public StreetEnterRequest(int streetId) {
        this.streetId = streetId;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) {
        out.writeInt(streetId);
    }
}
