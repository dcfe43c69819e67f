/*
 * Requests the penalty state on protocol 5600 with an empty body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class TavernPenaltyStatusRequest implements OutgoingRequest {
	@Override
	public int protocolId() {
		return 5600;
	}

	@Override
	public void encode(ByteWriter out) {
	}
}
