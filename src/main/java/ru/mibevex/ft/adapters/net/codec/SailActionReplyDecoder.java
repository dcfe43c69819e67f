/*
 * Decodes reply 5541, which has the same id as the cargo contribution request, into status, place
 * and row.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Парный ответ S→C 5541: {@code (int status, int place, int row)}; без данных status = −1. */
public final class SailActionReplyDecoder implements MessageDecoder<SailActionReplyMessage> {
	public static final int PROTOCOL_ID = 5541;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public SailActionReplyMessage decode(ByteReader in) {
		SailActionReplyMessage msg = new SailActionReplyMessage();
		// Each int is read only when at least four bytes remain. An empty body gives status -1,
		// place 0 and row 0, so -1 marks a reply that carried no data.
		msg.status = in.bytesAvailable() >= 4 ? in.readInt() : -1;
		msg.place = in.bytesAvailable() >= 4 ? in.readInt() : 0;
		msg.row = in.bytesAvailable() >= 4 ? in.readInt() : 0;
		return msg;
	}
}
