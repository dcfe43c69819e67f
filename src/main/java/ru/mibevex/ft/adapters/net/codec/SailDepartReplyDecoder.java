/*
 * Decodes reply 5543 to a departure request into a status and a target map.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** S→C 5543: {@code (int status, int targetMapId)}; без данных status = −1. */
public final class SailDepartReplyDecoder implements MessageDecoder<SailDepartReplyMessage> {
	public static final int PROTOCOL_ID = 5543;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public SailDepartReplyMessage decode(ByteReader in) {
		SailDepartReplyMessage msg = new SailDepartReplyMessage();
		// With fewer than four bytes, status becomes -1. targetMapId is read only if four more
		// bytes remain, otherwise it is 0, so a 4-byte body yields only the status.
		msg.status = in.bytesAvailable() >= 4 ? in.readInt() : -1;
		msg.targetMapId = in.bytesAvailable() >= 4 ? in.readInt() : 0;
		return msg;
	}
}
