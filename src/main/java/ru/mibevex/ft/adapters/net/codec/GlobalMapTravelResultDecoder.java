/*
 * Decodes a travel result of up to two ints, status then targetMapId, and tolerates a short
 * payload.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class GlobalMapTravelResultDecoder
		implements MessageDecoder<GlobalMapTravelResultMessage> {

	public static final int PROTOCOL_ID = 0x159B;
	private static final int MISSING_STATUS = -1;

	@Override
	public int protocolId() { return PROTOCOL_ID; }

	@Override
	public GlobalMapTravelResultMessage decode(ByteReader in) {
		GlobalMapTravelResultMessage msg = new GlobalMapTravelResultMessage();
		// With fewer than four bytes, status becomes -1 and targetMapId becomes 0. With four to
		// seven bytes, only status is read.
		msg.status = in.bytesAvailable() < 4 ? MISSING_STATUS : in.readInt();
		msg.targetMapId = in.bytesAvailable() < 4 ? 0 : in.readInt();
		return msg;
	}
}
