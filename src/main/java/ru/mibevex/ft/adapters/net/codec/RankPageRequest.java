/*
 * Builds the outgoing request 4000, which shares its id with the rank page reply. encode writes
 * the mode and then the page, in the same order as the constructor arguments.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 4000 «запросить страницу рейтинга по режиму»: {@code int mode, int page}. */
public final class RankPageRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 4000;

	private final int mode;
	private final int page;

	public RankPageRequest(int mode, int page) {
		this.mode = mode;
		this.page = page;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(mode);
		// The page must follow the mode. Swapping these two writes would still send a well-formed
		// request, but for the wrong mode and page.
		out.writeInt(page);
	}
}
