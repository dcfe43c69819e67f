/*
 * Immutable set of a role's attribute bonuses: start level, intelligence, mind, dexterity and HP
 * additions, and a born skill id, all stored as given.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Надбавки к характеристикам роли.
 */
public final class RoleGrowth {

	/** Роль без надбавок. */
	public static final RoleGrowth NONE = new RoleGrowth(0, 0, 0, 0, 0, 0);

	private final int startLevel;
	private final int intAdds;
	private final int mindAdds;
	private final int dexAdds;
	private final int hpAdds;
	private final int bornSkill;

	/**
	 * No argument is range-checked; NONE is this constructor with every value zero.
	 */
	public RoleGrowth(int startLevel, int intAdds, int mindAdds, int dexAdds, int hpAdds, int bornSkill) {
		this.startLevel = startLevel;
		this.intAdds = intAdds;
		this.mindAdds = mindAdds;
		this.dexAdds = dexAdds;
		this.hpAdds = hpAdds;
		this.bornSkill = bornSkill;
	}

	public int startLevel() {
		return startLevel;
	}

	public int intAdds() {
		return intAdds;
	}

	public int mindAdds() {
		return mindAdds;
	}

	public int dexAdds() {
		return dexAdds;
	}

	public int hpAdds() {
		return hpAdds;
	}

	public int bornSkill() {
		return bornSkill;
	}
}
