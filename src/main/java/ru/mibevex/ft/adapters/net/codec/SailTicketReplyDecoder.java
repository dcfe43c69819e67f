/*
 * Decodes reply 5542 to a ticket operation into a status, a mode and a long value.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Парный ответ S→C 5542: {@code (int status, int mode, long value)}; без данных status = −1. */
public final class SailTicketReplyDecoder implements MessageDecoder<SailTicketReplyMessage> {
	public static final int PROTOCOL_ID = 5542;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public SailTicketReplyMessage decode(ByteReader in) {
		SailTicketReplyMessage msg = new SailTicketReplyMessage();
		// Each field has its own guard: four bytes for status and mode, eight for value. An empty
		// body gives status -1, mode 0 and value 0. A 12-byte body leaves only four bytes for
		// value, so value stays 0.
		msg.status = in.bytesAvailable() >= 4 ? in.readInt() : -1;
		msg.mode = in.bytesAvailable() >= 4 ? in.readInt() : 0;
		msg.value = in.bytesAvailable() >= 8 ? in.readLong() : 0L;
		return msg;
	}
}
