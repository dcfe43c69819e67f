/*
 * Decoded travel outcome. status is -1 when the payload did not contain it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class GlobalMapTravelResultMessage implements IncomingMessage {
	public int status;
	public int targetMapId;
}
