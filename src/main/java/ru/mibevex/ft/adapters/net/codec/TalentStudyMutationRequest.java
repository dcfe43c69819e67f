/*
 * Encodes a pending talent study change taken from TalentStudyPending, and uses the pending
 * command itself as the protocol id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.TalentStudyPending;

public final class TalentStudyMutationRequest implements OutgoingRequest {
	private final TalentStudyPending request;

	public TalentStudyMutationRequest(TalentStudyPending request) {
		this.request = request;
	}

	@Override
	public int protocolId() {
		return request.command;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeByte(request.version).writeUTF(request.requestId).writeInt(request.roleId);
		// Command 5611 sends a byte mode and then an int target index, while other commands send
		// the int index and then a byte slot; both end with the expected revision as a long.
		if (request.command == 5611) {
			out.writeByte(request.mode).writeInt(request.targetIndex);
		} else {
			out.writeInt(request.targetIndex).writeByte(request.slot);
		}
		out.writeLong(request.expectedRevision);
	}
}
