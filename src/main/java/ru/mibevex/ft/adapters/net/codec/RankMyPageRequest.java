/*
 * Builds the outgoing request 4001. The constructor captures the rating mode, and encode writes it
 * as the only int of the payload.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 4001 «запросить мою страницу рейтинга по режиму»: {@code int mode}. */
public final class RankMyPageRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 4001;

	private final int mode;

	public RankMyPageRequest(int mode) {
		this.mode = mode;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(mode);
	}
}
