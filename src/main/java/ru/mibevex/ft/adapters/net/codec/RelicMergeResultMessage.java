/*
 * Holder filled by the 5504 decoder. Any field missing from the payload stays 0, the Java default.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** S→C 5504 — результат слияния. */
public final class RelicMergeResultMessage implements IncomingMessage {
	public int status;
	public int mode;
	public int itemId;
	public int roll;
	public int outcome;
}
