package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 1404 «обновить список соперников арены». Пустое тело. */
public final class RefreshRivalsRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 1404;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	/**
	 * Empty body: id 1404 carries the whole request, so nothing may be written here.
	 */
	@Override
	public void encode(ByteWriter out) {
		// параметров нет — достаточно самого protocolId
	}
}
