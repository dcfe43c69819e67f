/*
 * Holds the instance id and the members that TeamRosterDecoder appends in arrival order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class TeamRosterMessage implements IncomingMessage {
	public final List<TeamRoleBean> list = new ArrayList<TeamRoleBean>();
	public int insId;
}
