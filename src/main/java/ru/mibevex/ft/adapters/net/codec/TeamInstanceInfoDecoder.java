/*
 * Decodes protocol 2800 into a list of instance id and pass time pairs.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class TeamInstanceInfoDecoder implements MessageDecoder<TeamInstanceInfoMessage> {
	public static final int PROTOCOL_ID = 2800;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public TeamInstanceInfoMessage decode(ByteReader in) {
		TeamInstanceInfoMessage out = new TeamInstanceInfoMessage();
		// The int count sets how many pairs follow, and a zero or negative count leaves the list
		// empty.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			TeamInstanceBean bean = new TeamInstanceBean();
			bean.insId = in.readInt();
			bean.passTime = in.readInt();
			out.list.add(bean);
		}
		return out;
	}
}
