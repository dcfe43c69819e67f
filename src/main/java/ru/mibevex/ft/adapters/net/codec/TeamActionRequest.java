/*
 * Sends a team action on protocol 2802, written as a single int mode.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class TeamActionRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 2802;
	public static final int MODE_INVITE = 0;
	public static final int MODE_FIGHT = 1;

	/**
	 * The constructor takes any int and encode sends it unchanged, so MODE_FIGHT goes out as 1.
	 */
	private final int mode;

	public TeamActionRequest(int mode) {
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
