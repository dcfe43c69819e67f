/*
 * Decodes an int count followed by at most that many int states into a GiftRechargeMessage.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class GiftRechargeDecoder implements MessageDecoder<GiftRechargeMessage> {
	public static final int PROTOCOL_ID = 0xE14;

	@Override
	public int protocolId() { return PROTOCOL_ID; }

	@Override
	public GiftRechargeMessage decode(ByteReader in) {
		GiftRechargeMessage msg = new GiftRechargeMessage();
		int count = in.readInt();
		// The array length is capped by the remaining bytes and floored at zero. A count of 10
		// with 12 bytes left gives 3 states, and a negative count gives none.
		msg.states = new int[Math.max(Math.min(count, in.bytesAvailable() / 4), 0)];
		// Only values that fit the array are read and kept.
		for (int i = 0; i < msg.states.length; i++) msg.states[i] = in.readInt();
		return msg;
	}
}
