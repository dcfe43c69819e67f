/*
 * Holds the instance entries TeamInstanceInfoDecoder appends, in the order they arrive.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class TeamInstanceInfoMessage implements IncomingMessage {
	public final List<TeamInstanceBean> list = new ArrayList<TeamInstanceBean>();
}
