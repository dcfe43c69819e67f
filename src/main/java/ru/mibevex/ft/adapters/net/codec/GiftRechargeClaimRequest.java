/*
 * Encodes a claim as one int tier. It uses the same protocol id as GiftRechargeDecoder, which
 * reads the state list.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class GiftRechargeClaimRequest implements OutgoingRequest {
	public static final int PROTOCOL_ID = 0xE14;

	private final int tier;

	public GiftRechargeClaimRequest(int tier) { this.tier = tier; }

	@Override
	public int protocolId() { return PROTOCOL_ID; }

	@Override
	public void encode(ByteWriter out) { out.writeInt(tier); }
}
