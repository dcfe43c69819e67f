/*
 * Sends the garden state protocol id with an empty body. It uses the same id as
 * GardenStateDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GardenStateRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 0xE2E;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) { }
}
