/*
 * Builds the outgoing request 5540, which asks for the sea event snapshot. Only the protocol id
 * identifies it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 5540 «запросить снимок морского события» — пустое тело. */
public final class SailStateRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 5540;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	/**
	 * Writes nothing, because the request has an empty body.
	 */
	@Override
	public void encode(ByteWriter out) {
	}
}
