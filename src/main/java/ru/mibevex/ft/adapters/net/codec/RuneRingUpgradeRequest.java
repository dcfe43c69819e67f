/*
 * Builds the outgoing request 333, which upgrades a rune ring. encode writes roleId, skillSlot, a
 * fixed zero and then ringPosition, which matches the first three fields of rune inlay request
 * 332.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 333 «улучшить кольцо руны»: {@code int roleId, int skillSlot, int 0, int ringPosition}. */
public final class RuneRingUpgradeRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 333;

	private final int roleId;
	private final int skillSlot;
	private final int ringPosition;

	public RuneRingUpgradeRequest(int roleId, int skillSlot, int ringPosition) {
		this.roleId = roleId;
		this.skillSlot = skillSlot;
		this.ringPosition = ringPosition;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(roleId);
		out.writeInt(skillSlot);
		// This zero is written on every send, and the constructor has no way to set it.
		out.writeInt(0); // sub
		out.writeInt(ringPosition);
	}
}
