/*
 * Sends the garden shop protocol id with an empty body. It uses the same id that GardenShopDecoder
 * handles.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GardenShopStateRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 0xE30;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) { }
}
