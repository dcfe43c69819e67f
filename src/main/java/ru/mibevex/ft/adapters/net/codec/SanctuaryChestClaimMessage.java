/*
 * Immutable reply for 5606. When the decoder builds it, requestId is non-empty and success is true
 * only if the flag byte was 1.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SanctuaryChestClaimMessage implements IncomingMessage {
	public final String requestId;
	public final boolean success;
	public final String message;

	public SanctuaryChestClaimMessage(String requestId, boolean success, String message) {
		this.requestId = requestId;
		this.success = success;
		this.message = message;
	}
}
