/*
 * Sends its fixed protocol id with an empty body. encode writes nothing, so the protocol id alone
 * carries the request.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GetGiftRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 0x961;

	@Override
	public int protocolId() { return PROTOCOL_ID; }

	@Override
	public void encode(ByteWriter out) { }
}
