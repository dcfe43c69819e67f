/*
 * Builds the outgoing request 5543, whose only payload is the target map id as one int. The reply
 * under the same id is decoded into a status and a target map.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 5543 «отплыть на карту»: {@code int targetMapId}. */
public final class SailDepartRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 5543;

	private final int targetMapId;

	public SailDepartRequest(int targetMapId) {
		this.targetMapId = targetMapId;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(targetMapId);
	}
}
