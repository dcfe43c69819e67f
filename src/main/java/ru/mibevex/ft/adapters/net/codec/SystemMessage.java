/*
 * Carries the mode number and text read for protocol 10000; text starts empty.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SystemMessage implements IncomingMessage {
	public static final int PROTOCOL_ID = 10000;
	public int mode;
	public String text = "";
}
