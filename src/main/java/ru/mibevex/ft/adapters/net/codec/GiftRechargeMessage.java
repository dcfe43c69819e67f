/*
 * Holds decoded states in wire order. The array starts empty and is replaced when decoding assigns
 * a new one.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class GiftRechargeMessage implements IncomingMessage {
	public static final int STATE_READY = 1;

	public int[] states = new int[0];
}
