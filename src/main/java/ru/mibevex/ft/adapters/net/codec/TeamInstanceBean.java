/*
 * Holds one instance id and pass time read by TeamInstanceInfoDecoder.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class TeamInstanceBean {
	public int insId;
	public int passTime;
}
