/*
 * Request for protocol 1406 with no body: encode writes nothing, so the request carries only its
 * protocol id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ArenaRecordListRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1406;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter output) {
    }
}
