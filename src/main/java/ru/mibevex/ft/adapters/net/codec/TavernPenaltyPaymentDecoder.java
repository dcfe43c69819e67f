/*
 * Decodes a protocol 5601 penalty payment reply, returning null unless the payload is exactly 71
 * bytes, the request id is a UUID in canonical form, and every value is in range.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.UUID;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class TavernPenaltyPaymentDecoder implements MessageDecoder<TavernPenaltyPaymentMessage> {
	@Override
	public int protocolId() {
		return 5601;
	}

	@Override
	public TavernPenaltyPaymentMessage decode(ByteReader in) {
		if (in.bytesAvailable() != 71) return null;
		TavernPenaltyPaymentMessage out = new TavernPenaltyPaymentMessage();
		try {
			out.status = in.readUnsignedByte();
			out.requestId = in.readUTF();
			out.hours = in.readInt();
			out.chargedGold = in.readLong();
			out.state = TavernPenaltyStatusDecoder.state(in);
			// Parsing the id and printing it back rejects ids that parse but differ from the
			// lowercase canonical text; text that does not parse at all ends in the catch.
			if (!UUID.fromString(out.requestId).toString().equals(out.requestId)) return null;
		} catch (IllegalStateException | IllegalArgumentException ignore) {
			return null;
		}
		return in.bytesAvailable() == 0 && out.status <= 6 && out.hours >= 0 && out.chargedGold >= 0 &&
				out.state.valid() ? out : null;
	}
}
