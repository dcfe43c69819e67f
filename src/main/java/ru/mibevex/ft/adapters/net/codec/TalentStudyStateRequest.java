/*
 * Asks for the talent study state of one role on protocol 5610, sending version byte 2 and then
 * the role id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class TalentStudyStateRequest implements OutgoingRequest {
	private final int roleId;

	public TalentStudyStateRequest(int roleId) {
		this.roleId = roleId;
	}

	@Override
	public int protocolId() {
		return 5610;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeByte(2).writeInt(roleId);
	}
}
