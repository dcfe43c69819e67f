/*
 * Decodes protocol 2400 into a gift id and a delay, read as two ints in that order with no checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class TimeGiftDecoder implements MessageDecoder<TimeGiftMessage> {
	public static final int PROTOCOL_ID = 2400;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public TimeGiftMessage decode(ByteReader in) {
		TimeGiftMessage out = new TimeGiftMessage();
		out.giftId = in.readInt();
		out.delayMs = in.readInt();
		return out;
	}
}
