/*
 * Sends a protocol 3603 catch request as the actor id string followed by the int mode.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ThiefCatchRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 3603;
	public static final int MODE_MONSTER = 0;
	public static final int MODE_GRINDER = 1;
	public static final int MODE_SIEGE = 2;
	public static final int MODE_DARK_PVP = 3;

	private final String actorId;
	private final int mode;

	public ThiefCatchRequest(String actorId, int mode) {
		// A null actor id becomes an empty string, so encode always has a string to write.
		this.actorId = actorId == null ? "" : actorId;
		this.mode = mode;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeUTF(actorId);
		out.writeInt(mode);
	}
}
