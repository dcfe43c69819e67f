/*
 * Decodes protocol 2801 into an instance id followed by a counted list of team members.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class TeamRosterDecoder implements MessageDecoder<TeamRosterMessage> {
	public static final int PROTOCOL_ID = 2801;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public TeamRosterMessage decode(ByteReader in) {
		TeamRosterMessage out = new TeamRosterMessage();
		out.insId = in.readInt();
		// Each member is two UTF strings followed by three ints, and a zero or negative count
		// leaves the list empty.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			TeamRoleBean bean = new TeamRoleBean();
			bean.actorId = in.readUTF();
			bean.actorName = in.readUTF();
			bean.mageId = in.readInt();
			bean.position = in.readInt();
			bean.level = in.readInt();
			out.list.add(bean);
		}
		return out;
	}
}
