/*
 * Builds the outgoing request 5541 to contribute cargo. encode writes place and row as ints and
 * amount as a long, and the reply under the same id is decoded into status, place and row.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 5541 «внести груз в порт/корабль»: {@code (int place, int row, long amount)}. */
public final class SailContributeRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 5541;

	private final int place;
	private final int row;
	private final long amount;

	public SailContributeRequest(int place, int row, long amount) {
		this.place = place;
		this.row = row;
		this.amount = amount;
	}

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public void encode(ByteWriter out) {
		out.writeInt(place);
		out.writeInt(row);
		// The amount is a long, like the contributed and required values in the 5540 cargo rows.
		out.writeLong(amount);
	}
}
