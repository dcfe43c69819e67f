/*
 * Builds the protocol 326 request from three ints fixed at construction and written as recipient,
 * donor, position.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing 326: {@code int recipient} + {@code int donor} +
 * {@code int position}.
 */
public final class InheritRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 326;

    private final int recipient;
    private final int donor;
    private final int position;

    public InheritRequest(int recipient, int donor, int position) {
        this.recipient = recipient;
        this.donor = donor;
        this.position = position;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Each value is written as given with no range check, so the constructor's argument order
        // decides what is sent.
        out.writeInt(recipient);
        out.writeInt(donor);
        out.writeInt(position);
    }
}
