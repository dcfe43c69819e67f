package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Парный ответ 5543; {@code targetMapId} — карта-цель. */
public final class SailDepartReplyMessage implements IncomingMessage {
	/**
	 * -1 means the reply was too short to hold a status.
	 */
	public int status;
	public int targetMapId;
}
