/*
 * Immutable snapshot of a role's stats: base intelligence, mind and dexterity each paired with its
 * addition, an HP addition, eight combat values and a born skill id. The constructor takes sixteen
 * ints by position and assigns them in that order, so callers must keep the order exactly; swapped
 * arguments of the same type still compile.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Характеристики роли с надбавками.
 */
public final class RoleProfile {

	/**
	 * Base values and their additions are kept apart, and this class stores no combined total for
	 * any of them.
	 */
	private final int intelligence;
	private final int intelligenceAdds;
	private final int mind;
	private final int mindAdds;
	private final int dexterity;
	private final int dexterityAdds;
	private final int hpAdds;

	private final int attack;
	private final int defense;
	private final int speed;
	private final int hit;
	private final int evade;
	private final int crit;
	private final int breakValue;
	private final int block;

	/**
	 * The born skill id travels with the stats, as it does in RoleGrowth and RolePromotion.
	 */
	private final int bornSkill;

	public RoleProfile(int intelligence, int intelligenceAdds, int mind, int mindAdds,
					   int dexterity, int dexterityAdds, int hpAdds,
					   int attack, int defense, int speed, int hit, int evade,
					   int crit, int breakValue, int block, int bornSkill) {
		this.intelligence = intelligence;
		this.intelligenceAdds = intelligenceAdds;
		this.mind = mind;
		this.mindAdds = mindAdds;
		this.dexterity = dexterity;
		this.dexterityAdds = dexterityAdds;
		this.hpAdds = hpAdds;
		this.attack = attack;
		this.defense = defense;
		this.speed = speed;
		this.hit = hit;
		this.evade = evade;
		this.crit = crit;
		this.breakValue = breakValue;
		this.block = block;
		this.bornSkill = bornSkill;
	}

	public int intelligence() {
		return intelligence;
	}

	public int intelligenceAdds() {
		return intelligenceAdds;
	}

	public int mind() {
		return mind;
	}

	public int mindAdds() {
		return mindAdds;
	}

	public int dexterity() {
		return dexterity;
	}

	public int dexterityAdds() {
		return dexterityAdds;
	}

	public int hpAdds() {
		return hpAdds;
	}

	public int attack() {
		return attack;
	}

	public int defense() {
		return defense;
	}

	public int speed() {
		return speed;
	}

	public int hit() {
		return hit;
	}

	public int evade() {
		return evade;
	}

	public int crit() {
		return crit;
	}

	/** Пробой. */
	public int breakValue() {
		return breakValue;
	}

	public int block() {
		return block;
	}

	public int bornSkill() {
		return bornSkill;
	}
}
