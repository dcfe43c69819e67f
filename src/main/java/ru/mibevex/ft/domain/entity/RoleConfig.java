/*
 * Immutable role description whose three constructors chain into the widest one, filling in
 * subType 0 and null elements when these are omitted. Null talents, specials or elements arrays
 * become empty arrays, so their getters and elementBase never see null; the arrays are kept and
 * returned without copying, so callers share them.
 */
package ru.mibevex.ft.domain.entity;

/** Описание роли. */
public final class RoleConfig {

	private final int[] elements;
	private final int subType;

	private final int id;
	private final String name;
	private final int job;
	private final String nick;
	private final int rank;
	private final String icon;
	private final String head;
	private final int[] talents;
	private final int[] specials;

	public RoleConfig(int id, String name, int job, String nick, int rank,
					  String icon, String head, int[] talents, int[] specials) {
		this(id, name, job, nick, rank, icon, head, talents, specials, 0);
	}

	public RoleConfig(int id, String name, int job, String nick, int rank,
					  String icon, String head, int[] talents, int[] specials, int subType) {
		this(id, name, job, nick, rank, icon, head, talents, specials, subType, null);
	}

	public RoleConfig(int id, String name, int job, String nick, int rank,
					  String icon, String head, int[] talents, int[] specials,
					  int subType, int[] elements) {
		this.elements = elements != null ? elements : new int[0];
		this.subType = subType;

		this.id = id;
		// Unlike the arrays, the string fields are stored as given, null included.
		this.name = name;
		this.job = job;
		this.nick = nick;
		this.rank = rank;
		this.icon = icon;
		this.head = head;
		this.talents = talents != null ? talents : new int[0];
		this.specials = specials != null ? specials : new int[0];
	}

	public int id() {
		return id;
	}

	/** База стихии {@code elementId}; стихии нумеруются с 26, неизвестная даёт 0. */
	public int elementBase(int elementId) {
		// Element ids map to array slots by subtracting 26: id 26 reads elements[0] and id 28
		// reads elements[2]; ids below 26 or past the array end return 0 instead of throwing.
		int index = elementId - 26;
		return index >= 0 && index < elements.length ? elements[index] : 0;
	}

	public String name() {
		return name;
	}

	public int job() {
		return job;
	}

	public String nick() {
		return nick;
	}

	public int rank() {
		return rank;
	}

	public String icon() {
		return icon;
	}

	public String head() {
		return head;
	}

	public int[] talents() {
		return talents;
	}

	public int[] specials() {
		return specials;
	}

	public int subType() {
		return subType;
	}
}
