package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 5504 — результат слияния: {@code int status, int mode, int itemId, int roll, int outcome}.
 * Каждый int читается с защитой ({@code bytesAvailable}); недостающие поля остаются 0.
 */
public final class RelicMergeResultDecoder implements MessageDecoder<RelicMergeResultMessage> {
	public static final int PROTOCOL_ID = 5504;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public RelicMergeResultMessage decode(ByteReader in) {
		RelicMergeResultMessage msg = new RelicMergeResultMessage();
		msg.status = readInt(in);
		msg.mode = readInt(in);
		msg.itemId = readInt(in);
		msg.roll = readInt(in);
		msg.outcome = readInt(in);
		return msg;
	}

	/**
	 * Reads an int only when four bytes remain and returns 0 otherwise, so a short reply decodes
	 * without throwing. A missing field then looks like a sent zero.
	 */
	private static int readInt(ByteReader in) {
		return in.bytesAvailable() >= 4 ? in.readInt() : 0;
	}
}
