/*
 * Decodes the protocol 5600 penalty state and accepts only a 20-byte payload whose state passes
 * valid().
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.TavernPenaltyState;

public final class TavernPenaltyStatusDecoder implements MessageDecoder<TavernPenaltyStatusMessage> {
	@Override
	public int protocolId() {
		return 5600;
	}

	/**
	 * Shared with TavernPenaltyPaymentDecoder; reads a long, an int and a long, the 20 bytes that
	 * the status payload must hold exactly.
	 */
	static TavernPenaltyState state(ByteReader in) {
		return new TavernPenaltyState(in.readLong(), in.readInt(), in.readLong());
	}

	@Override
	public TavernPenaltyStatusMessage decode(ByteReader in) {
		if (in.bytesAvailable() != 20) return null;
		TavernPenaltyStatusMessage out = new TavernPenaltyStatusMessage();
		out.state = state(in);
		return out.state.valid() ? out : null;
	}
}
