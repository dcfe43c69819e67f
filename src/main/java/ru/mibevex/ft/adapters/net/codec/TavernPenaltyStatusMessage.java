/*
 * Carries the penalty state that TavernPenaltyStatusDecoder has already checked with valid().
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.TavernPenaltyState;

public final class TavernPenaltyStatusMessage implements IncomingMessage {
	public TavernPenaltyState state;
}
