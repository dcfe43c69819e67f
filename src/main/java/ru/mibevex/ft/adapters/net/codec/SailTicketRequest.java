package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 5542 — операции с билетами: {@code (int mode, int guildId, long price)}, где mode —
 * {@link #MODE_BUY}, {@link #MODE_PRICE}, {@link #MODE_DISCOUNT} или {@link #MODE_SALE_LIMIT}.
 */
public final class SailTicketRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 5542;

	public static final int MODE_BUY = 1;
	public static final int MODE_PRICE = 2;
	public static final int MODE_DISCOUNT = 3;
	public static final int MODE_SALE_LIMIT = 4;

	private final int mode;
	private final int guildId;
	private final long price;

	/**
	 * mode is not checked against the MODE_ constants. guildId and price are stored whatever the
	 * mode.
	 */
	public SailTicketRequest(int mode, int guildId, long price) {
		this.mode = mode;
		this.guildId = guildId;
		this.price = price;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(mode);
		out.writeInt(guildId);
		// price is always written, so the body is always two ints and a long, whatever the mode.
		out.writeLong(price);
	}
}
