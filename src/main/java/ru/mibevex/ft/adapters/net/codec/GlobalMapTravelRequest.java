/*
 * Encodes a travel request as a single int target map id. It uses the same protocol id as
 * GlobalMapTravelResultDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GlobalMapTravelRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 0x159B;

	private final int targetMapId;

	public GlobalMapTravelRequest(int targetMapId) {
		this.targetMapId = targetMapId;
	}

	@Override public int protocolId() { return PROTOCOL_ID; }

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(targetMapId);
	}
}
