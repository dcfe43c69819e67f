/*
 * Wraps the TalentStudySnapshot from TalentStudyStateDecoder, which returns null instead of this
 * message when the payload fails its checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;

public final class TalentStudyStateMessage implements IncomingMessage {
	public final TalentStudySnapshot snapshot;

	public TalentStudyStateMessage(TalentStudySnapshot snapshot) {
		this.snapshot = snapshot;
	}
}
