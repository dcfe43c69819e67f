/*
 * Encodes a garden claim as a single int, the no given to the constructor, with no other payload.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GardenClaimRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 0xE2F;

    private final int no;

    public GardenClaimRequest(int no) { this.no = no; }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) { out.writeInt(no); }
}
