/*
 * Holds the payment reply fields filled by TavernPenaltyPaymentDecoder, including the penalty
 * state read by the shared status helper.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.TavernPenaltyState;

public final class TavernPenaltyPaymentMessage implements IncomingMessage {
	public int status;
	public String requestId;
	public int hours;
	public long chargedGold;
	public TavernPenaltyState state;
}
