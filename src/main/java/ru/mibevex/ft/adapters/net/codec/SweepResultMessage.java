/*
 * Holds the fields SweepResultDecoder reads for protocol 902; when code is nonzero only code is
 * filled.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.BattleDrop;
import ru.mibevex.ft.domain.entity.BattleReward;

public final class SweepResultMessage implements IncomingMessage {
	public int code;
	public int instanceId;
	public int evaluation;
	public int gold;
	public int silver;
	public int energy;
	public int fame;
	/**
	 * These lists start empty and the decoder appends to them, so a message with a nonzero code
	 * keeps both empty.
	 */
	public final List<BattleReward> rewards = new ArrayList<BattleReward>();
	public final List<BattleDrop> drops = new ArrayList<BattleDrop>();
}
