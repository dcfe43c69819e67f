/*
 * Builds the outgoing request 4002, which searches one mode's rating by name. encode writes the
 * mode as an int and then the name as a UTF string.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 4002 «найти запись рейтинга по имени»: {@code int mode, UTF name}. */
public final class RankSearchRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 4002;

	private final int mode;
	private final String name;

	public RankSearchRequest(int mode, String name) {
		this.mode = mode;
		// A null name is replaced with an empty string, so encode never passes null to writeUTF.
		this.name = name == null ? "" : name;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(mode);
		out.writeUTF(name);
	}
}
