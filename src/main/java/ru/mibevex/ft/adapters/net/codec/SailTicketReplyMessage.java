/*
 * Holder filled by the 5542 decoder. Status is -1 when the reply carried no data.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Парный ответ 5542. */
public final class SailTicketReplyMessage implements IncomingMessage {
	public int status;
	public int mode;
	public long value;
}
