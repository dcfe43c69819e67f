/*
 * Decodes and checks talent study results for command 5611 or 5612, and returns null instead of a
 * message whenever the payload breaks a rule. The whole header is read before any check, then up
 * to ten change entries follow, and the buffer must be fully consumed. An IllegalStateException
 * thrown while reading also yields null.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.TalentStudyPending;
import ru.mibevex.ft.domain.entity.TalentStudyResult;

public final class TalentStudyResultDecoder implements MessageDecoder<TalentStudyResultMessage> {
	private final int command;

	public TalentStudyResultDecoder(int command) {
		// Only the two talent commands are accepted, so protocolId always returns 5611 or 5612.
		if (command != 5611 && command != 5612)
			throw new IllegalArgumentException("Неизвестная команда талантов");
		this.command = command;
	}

	@Override
	public int protocolId() {
		return command;
	}

	@Override
	public TalentStudyResultMessage decode(ByteReader in) {
		try {
			int version = in.readUnsignedByte();
			if (version != 1 && version != 2) return null;
			String requestId = in.readUTF();
			int status = in.readUnsignedByte();
			int roleId = in.readInt();
			long revision = in.readLong();
			String error = in.readUTF();
			int count = in.readUnsignedShort();
			// A status above 15 fails. A nonempty request id must pass validUuid, a status of 0
			// needs a nonempty id, and changes are allowed only for status 0 on command 5611.
			if (status > 15 || revision < 0L ||
					count > 10 ||
					(!requestId.isEmpty() && !TalentStudyPending.validUuid(requestId)) ||
					(status == 0 && requestId.isEmpty()) ||
					((status != 0 || command == 5612) &&
							count != 0))
				return null;
			List<TalentStudyResult.Change> changes = new ArrayList<TalentStudyResult.Change>();
			for (int i = 0; i < count; i++) {
				int entryIndex = in.readUnsignedByte();
				int before = in.readUnsignedShort();
				int after = in.readUnsignedShort();
				// Версия 1 знает только три ячейки; 254 — общий предел индекса.
				if (version == 1 && entryIndex > 2
						|| entryIndex > 254)
					return null;
				// Each change must raise a level by exactly one within 1 to 10: before 3 and after
				// 4 passes, but before 10 fails because after would have to be 11.
				if (before < 1 || after != before + 1 || after > 10) return null;
				changes.add(new TalentStudyResult.Change(entryIndex, before, after));
			}
			if (in.bytesAvailable() != 0) return null;
			return new TalentStudyResultMessage(new TalentStudyResult(version, command, requestId, status, roleId,
					revision, error, changes));
		} catch (IllegalStateException ignore) {
			return null;
		}
	}
}
