package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 332 «вставить руну из сумки / снять руну»:
 * {@code int roleId, int skillIndex, int 0, int bagIndex, int mode} ({@link #MODE_INLAY} / {@link #MODE_REMOVE}).
 */
public final class RuneInlayRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 332;
	public static final int MODE_INLAY = 0;
	public static final int MODE_REMOVE = 1;

	private final int roleId;
	private final int skillIndex;
	private final int bagIndex;
	private final int mode;

	public RuneInlayRequest(int roleId, int skillIndex, int bagIndex, int mode) {
		this.roleId = roleId;
		this.skillIndex = skillIndex;
		this.bagIndex = bagIndex;
		// mode is not checked against MODE_INLAY or MODE_REMOVE; any int is sent.
		this.mode = mode;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(roleId);
		out.writeInt(skillIndex);
		// A fixed zero fills the third slot. Dropping it shifts bagIndex and mode by one int.
		out.writeInt(0);
		out.writeInt(bagIndex);
		out.writeInt(mode);
	}
}
