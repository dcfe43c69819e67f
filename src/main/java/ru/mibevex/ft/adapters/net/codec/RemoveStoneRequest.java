/*
 * Builds the outgoing request 525, which takes a stone off an item. encode writes the three
 * constructor ints in the order roleId, position, stoneId, and no values are checked.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 525 «снять камень с предмета»: {@code int roleId, int position, int stoneId}. */
public final class RemoveStoneRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 525;

	private final int roleId;
	private final int position;
	private final int stoneId;

	public RemoveStoneRequest(int roleId, int position, int stoneId) {
		this.roleId = roleId;
		this.position = position;
		this.stoneId = stoneId;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(roleId);
		out.writeInt(position);
		out.writeInt(stoneId);
	}
}
