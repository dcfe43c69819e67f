/*
 * Decodes map access defensively: an int-counted map list, an optional westCountry byte, then an
 * int-counted departure list. Each part is read only if enough bytes remain. Decoding stops at the
 * first part that does not fit, and the fields after it keep their defaults.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class GlobalMapAccessDecoder implements MessageDecoder<GlobalMapAccessMessage> {
	public static final int PROTOCOL_ID = 0x159A;

	@Override
	public int protocolId() { return PROTOCOL_ID; }

	@Override
	public GlobalMapAccessMessage decode(ByteReader in) {
		GlobalMapAccessMessage msg = new GlobalMapAccessMessage();
		if (in.bytesAvailable() < 4) return msg;
		int count = in.readInt();
		// Stop on counts that the remaining payload cannot hold
		if (count < 0 || count > in.bytesAvailable() / 4) return msg;
		int[] maps = new int[count];
		for (int i = 0; i < count; i++) maps[i] = in.readInt();
		msg.maps = maps;
		// westCountry stays 0 when the payload ends right after the map list. The departure count
		// is then skipped because fewer than four bytes remain.
		if (in.bytesAvailable() > 0) msg.westCountry = in.readUnsignedByte();
		if (in.bytesAvailable() < 4) return msg;
		count = in.readInt();
		if (count < 0 || count > in.bytesAvailable() / 4) return msg;
		int[] departures = new int[count];
		for (int i = 0; i < count; i++) departures[i] = in.readInt();
		msg.departureLocations = departures;
		return msg;
	}
}
