package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 1407 «переиграть бой арены по индексу ({@link #CHAMPION} — чемпион)»: {@code int index}. */
public final class ReplayArenaFightRequest implements OutgoingRequest {
	/**
	 * Sentinel index for the champion fight. Any other index is sent as given, without a range
	 * check.
	 */
	public static final int CHAMPION = -1;
	public static final int PROTOCOL_ID = 1407;

	private final int index;

	public ReplayArenaFightRequest(int index) {
		this.index = index;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(index);
	}
}
