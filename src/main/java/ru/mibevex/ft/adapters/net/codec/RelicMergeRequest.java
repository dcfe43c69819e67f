/*
 * Builds the outgoing request 5500, which confirms how relics are merged. encode writes itemId and
 * then mode, the same order the constructor takes them.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 5500 «подтвердить выбор способа слияния реликтов»: {@code int itemId, int mode}. */
public final class RelicMergeRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 5500;

	private final int itemId;
	private final int mode;

	public RelicMergeRequest(int itemId, int mode) {
		this.itemId = itemId;
		this.mode = mode;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		// The item id goes first here, while the 5504 merge result puts mode before itemId.
		out.writeInt(itemId);
		out.writeInt(mode);
	}
}
