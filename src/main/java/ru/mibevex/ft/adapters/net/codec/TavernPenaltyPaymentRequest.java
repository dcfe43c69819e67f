/*
 * Requests a penalty payment on protocol 5601, writing the hour count as an int and then the
 * request id as a UTF string.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class TavernPenaltyPaymentRequest implements OutgoingRequest {
	private final int hours;
	private final String requestId;

	public TavernPenaltyPaymentRequest(int hours, String requestId) {
		this.hours = hours;
		this.requestId = requestId;
	}

	@Override
	public int protocolId() {
		return 5601;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(hours);
		out.writeUTF(requestId);
	}
}
