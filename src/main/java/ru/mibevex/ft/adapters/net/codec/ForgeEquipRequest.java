/*
 * Encodes a forge request as five ints under a fixed protocol id. Values are passed through
 * unchecked, so callers choose isBag from FROM_BAG/OVER_WORN and mode from
 * MODE_PLAIN/MODE_PROTECTED.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ForgeEquipRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 0x144;
	public static final int FROM_BAG = 0;
	public static final int OVER_WORN = 1;

	public static final int MODE_PLAIN = 0;
	public static final int MODE_PROTECTED = 1;

	private final int isBag;
	private final int subType;
	private final int itemPos;
	private final int roleId;
	private final int mode;

	public ForgeEquipRequest(int isBag, int subType, int itemPos, int roleId, int mode) {
		this.isBag = isBag;
		this.subType = subType;
		this.itemPos = itemPos;
		this.roleId = roleId;
		this.mode = mode;
	}

	@Override
	public int protocolId() { return PROTOCOL_ID; }

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(isBag);
		out.writeInt(subType);
		out.writeInt(itemPos);
		out.writeInt(roleId);
		out.writeInt(mode);
	}
}
