package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Парный ответ 5541 на внос груза. */
public final class SailActionReplyMessage implements IncomingMessage {
	/**
	 * status is -1 when fewer than four bytes arrived.
	 */
	public int status;
	public int place;
	public int row;
}
