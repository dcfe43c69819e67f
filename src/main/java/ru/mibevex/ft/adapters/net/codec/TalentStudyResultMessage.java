/*
 * Wraps the TalentStudyResult built by TalentStudyResultDecoder, which returns null rather than
 * this message when its checks fail.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.TalentStudyResult;

public final class TalentStudyResultMessage implements IncomingMessage {
	public final TalentStudyResult result;

	public TalentStudyResultMessage(TalentStudyResult result) {
		this.result = result;
	}
}
