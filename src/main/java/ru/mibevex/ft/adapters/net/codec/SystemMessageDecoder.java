/*
 * Decodes protocol 10000 into a SystemMessage by reading an int mode and then a UTF string, with
 * no checks on either value.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class SystemMessageDecoder implements MessageDecoder<SystemMessage> {
	public static final int PROTOCOL_ID = 10000;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public SystemMessage decode(ByteReader in) {
		SystemMessage out = new SystemMessage();
		out.mode = in.readInt();
		out.text = in.readUTF();
		return out;
	}
}
