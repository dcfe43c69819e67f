/*
 * Sends its protocol id with an empty body, so the id alone identifies the action.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GmgBuyTimesRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5303;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) { }
}
