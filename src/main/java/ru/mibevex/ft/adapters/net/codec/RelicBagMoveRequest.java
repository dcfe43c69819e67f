package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 5502 «переместить реликт между сумкой и слотом»: {@code int mode, int pos, int itemId}. */
public final class RelicBagMoveRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 5502;

	private final int mode;
	private final int pos;
	private final int itemId;

	public RelicBagMoveRequest(int mode, int pos, int itemId) {
		this.mode = mode;
		this.pos = pos;
		this.itemId = itemId;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		// The wire layout is mode, pos, itemId, all plain ints. No range is checked before
		// sending.
		out.writeInt(mode);
		out.writeInt(pos);
		out.writeInt(itemId);
	}
}
