package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 1510 «обновить доску предложений». Пустое тело. */
public final class RefreshOfferBoardRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 1510;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	/**
	 * The id alone identifies this message, so encode must write no bytes.
	 */
	@Override
	public void encode(ByteWriter out) {
		// параметров нет — достаточно самого protocolId
	}
}
