/*
 * Decodes reply 5606 to a sanctuary chest claim into a request id, a success flag and a message.
 * Any payload that breaks this layout yields null instead of a message.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class SanctuaryChestClaimDecoder implements MessageDecoder<SanctuaryChestClaimMessage> {
	@Override
	public int protocolId() {
		return 5606;
	}

	/** {@code UTF requestId, ubyte flag, UTF message}; при неверном формате — {@code null}. */
	@Override
	public SanctuaryChestClaimMessage decode(ByteReader in) {
		try {
			String requestId = in.readUTF();
			int flag = in.readUnsignedByte();
			String message = in.readUTF();
			// Rejects an empty request id, a flag other than 0 or 1, or any trailing bytes, so
			// only an exact payload is accepted.
			if (requestId.isEmpty() || flag > 1 || in.bytesAvailable() != 0) {
				return null;
			}
			return new SanctuaryChestClaimMessage(requestId, flag == 1, message);
		}
		catch (RuntimeException ex) {
			return null;
		}
	}
}
