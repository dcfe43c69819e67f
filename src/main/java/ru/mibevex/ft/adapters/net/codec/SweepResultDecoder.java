/*
 * Decodes a protocol 902 sweep result into a SweepResultMessage, reading every field in a fixed
 * wire order and then filling its reward and drop lists.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.BattleDrop;
import ru.mibevex.ft.domain.entity.BattleReward;

public final class SweepResultDecoder implements MessageDecoder<SweepResultMessage> {
	public static final int PROTOCOL_ID = 902;

	@Override
	public int protocolId() {
		return PROTOCOL_ID;
	}

	@Override
	public SweepResultMessage decode(ByteReader in) {
		SweepResultMessage out = new SweepResultMessage();
		out.code = in.readUnsignedByte();
		// A nonzero code ends decoding here, so only code is set and every other field keeps its
		// default, with both lists empty.
		if (out.code != 0) return out;
		out.instanceId = in.readInt();
		out.evaluation = in.readUnsignedByte();
		out.gold = in.readInt();
		out.silver = in.readInt();
		out.energy = in.readInt();
		out.fame = in.readInt();
		// Both counts are single unsigned bytes, so each list holds 0 to 255 entries.
		int rewardCount = in.readUnsignedByte();
		for (int i = 0; i < rewardCount; i++) out.rewards.add(new BattleReward(
				in.readUnsignedByte(), in.readInt(), in.readBoolean()));
		int dropCount = in.readUnsignedByte();
		for (int i = 0; i < dropCount; i++)
			out.drops.add(new BattleDrop(in.readInt(), in.readInt()));
		return out;
	}
}
