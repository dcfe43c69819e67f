/*
 * Confirms joining under protocol 4706 with an empty body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Join-confirm (empty body), protocol 4706.
 */
public final class GrinderJoinRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4706;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * Nothing is written, so the packet carries only its protocol id.
     */
    @Override
    public void encode(ByteWriter out) {
    }
}
