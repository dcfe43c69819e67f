package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 4000 — страница рейтинга. Payload (порядок writeInt/writeUTF/writeLong):
 * {@code int mode, int page, int maxPage, int count, count × {int index, UTF actorId, UTF name,
 * int job, int role, long value, UTF sname}}.
 */
public final class RankPageDecoder implements MessageDecoder<RankPageMessage> {
	public static final int PROTOCOL_ID = 4000;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public RankPageMessage decode(ByteReader in) {
		RankPageMessage msg = new RankPageMessage();
		msg.mode = in.readInt();
		msg.page = in.readInt();
		msg.maxPage = in.readInt();
		// A zero or negative count leaves rows empty, because the loop never runs.
		int count = in.readInt();
		// Each row is read in strict wire order. Moving any read shifts every later field and
		// every later row.
		for (int i = 0; i < count; i++) {
			RankBean bean = new RankBean();
			bean.index = in.readInt();
			bean.actorId = in.readUTF();
			bean.name = in.readUTF();
			bean.job = in.readInt();
			bean.role = in.readInt();
			bean.value = in.readLong();
			bean.sname = in.readUTF();
			msg.rows.add(bean);
		}
		return msg;
	}
}
