/*
 * Sends a team member action on protocol 2803 as two ints, the mode first and then the member
 * position.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class TeamMemberActionRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 2803;
	public static final int MODE_KICK = 0;
	public static final int MODE_SWAP = 1;

	/**
	 * Any int is accepted and sent unchanged, so MODE_KICK goes out as 0 and MODE_SWAP as 1.
	 */
	private final int mode;
	private final int position;

	public TeamMemberActionRequest(int mode, int position) {
		this.mode = mode;
		this.position = position;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(mode);
		out.writeInt(position);
	}
}
