/*
 * Builds the outgoing request for protocol 4406, whose whole payload is the one long time value
 * given to the constructor and written by encode.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class StreetViewFightRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 4406;
	private final long time;

	public StreetViewFightRequest(long time) {
		this.time = time;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeLong(time);
	}
}
