/*
 * Decodes the protocol 5610 talent study snapshot in version 2 only, and returns null whenever a
 * field breaks its rule or a read throws IllegalStateException. It reads a header, up to 255 skill
 * entries, an equipped table of zero or four slots, a reset time, exactly three modes and an error
 * string, checking each part as it goes. Once the buffer is consumed, the snapshot as a whole must
 * match either the success shape or the empty error shape.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;

public final class TalentStudyStateDecoder implements MessageDecoder<TalentStudyStateMessage> {
	@Override
	public int protocolId() {
		return 5610;
	}

	@Override
	public TalentStudyStateMessage decode(ByteReader in) {
		try {
			// The version byte must be 2, the same value TalentStudyStateRequest writes.
			if (in.readUnsignedByte() != 2) return null;
			int status = in.readUnsignedByte();
			int roleId = in.readInt();
			long revision = in.readLong();
			int maxLevel = in.readUnsignedShort();
			int openCount = in.readUnsignedByte();
			int count = in.readUnsignedShort();
			if (status > 15 || revision < 0L ||
					openCount > 4 || count > 255)
				return null;
			List<TalentStudySnapshot.Entry> entries = new ArrayList<TalentStudySnapshot.Entry>();
			Set<Integer> skills = new HashSet<Integer>();
			for (int i = 0; i < count; i++) {
				TalentStudySnapshot.Entry e = new TalentStudySnapshot.Entry(in.readUnsignedByte(), in.readInt(),
						in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort());
				// Entries must arrive in index order from 0, with unique positive skill ids,
				// quality 1 to 10, max quality 10, and the same level as the first entry.
				if (e.index != i || e.skillId <= 0 || !skills.add(e.skillId) || e.level < 1 ||
						e.quality < 1 || e.quality > 10 ||
						e.maxQuality != 10 ||
						(!entries.isEmpty() && e.level != entries.get(0).level))
					return null;
				entries.add(e);
			}
			int equippedCount = in.readUnsignedByte();
			if (equippedCount != 0 && equippedCount != 4) return null;
			int[] equipped = new int[equippedCount];
			Set<Integer> equippedSet = new HashSet<Integer>();
			for (int i = 0; i < equippedCount; i++) {
				int slot = in.readUnsignedByte();
				int index = in.readInt();
				// Slots arrive in order, and index -1 marks an empty slot; any other index must
				// name an existing entry and may appear only once, so two slots holding index 3
				// fail.
				if (slot != i || index < -1 || index >= count || (index >= 0 && !equippedSet.add(index)))
					return null;
				equipped[i] = index;
			}
			long resetAt = in.readLong();
			if (resetAt < 0L) return null;
			TalentStudySnapshot.Mode[] modes = new TalentStudySnapshot.Mode[3];
			for (int i = 0; i < 3; i++) {
				int modeIndex = in.readUnsignedByte();
				int remaining = in.readUnsignedShort();
				int costGold = in.readInt();
				long costSilver = in.readLong();
				int vip = in.readUnsignedByte();
				int enabled = in.readUnsignedByte();
				if (modeIndex != i || costGold < 0 || costSilver < 0L || enabled > 1) return null;
				modes[i] = new TalentStudySnapshot.Mode(modeIndex, remaining, costGold, costSilver, vip, enabled == 1);
			}
			String error = in.readUTF();
			if (in.bytesAvailable() != 0) return null;
			// При успехе заняты все четыре ячейки; ошибочное состояние приходит пустым.
			if (!(status == 0 && equippedCount == 4) &&
					!(status != 0 && count == 0 && equippedCount == 0 &&
							revision == 0L && maxLevel == 0 && openCount == 0 && resetAt == 0L))
				return null;
			// An error status also requires every mode to be zeroed and disabled.
			if (status != 0)
				for (TalentStudySnapshot.Mode mode : modes)
					if (mode.remaining != 0 || mode.costGold != 0 || mode.costSilver != 0L || mode.vip != 0 ||
							mode.enabled) return null;
			return new TalentStudyStateMessage(new TalentStudySnapshot(status, roleId, revision, maxLevel,
					openCount, entries, equipped, resetAt, modes, error));
		} catch (IllegalStateException ignore) {
			return null;
		}
	}
}
