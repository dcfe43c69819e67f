/*
 * Holds one team member entry read by TeamRosterDecoder; both strings start empty.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class TeamRoleBean {
	public String actorId = "";
	public String actorName = "";
	public int mageId;
	public int position;
	public int level;
}
