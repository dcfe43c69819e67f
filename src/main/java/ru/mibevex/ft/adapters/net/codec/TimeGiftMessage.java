/*
 * Holds the gift id and delay that TimeGiftDecoder reads.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class TimeGiftMessage implements IncomingMessage {
	public int giftId;
	public int delayMs;
}
