/*
 * Immutable promotion step for a role: the role it leads to, required intelligence, mind and
 * dexterity, level and VIP limits, an item cost given as id and count, and a born skill id. A next
 * value equal to NO_NEXT marks the final role, and hasNext reports this.
 */
package ru.mibevex.ft.domain.entity;

/** Повышение роли: следующая роль, требования и стоимость. */
public final class RolePromotion {

	/** Следующего повышения нет. */
	public static final int NO_NEXT = -1;

	private final int role;
	private final int next;

	private final int intellect;
	private final int mind;
	private final int dexterity;
	private final int limitLevel;
	private final int limitVip;
	private final int itemId;
	private final int itemNum;

	private final int bornSkill;

	public RolePromotion(int role, int next, int intellect, int mind, int dexterity,
						 int limitLevel, int limitVip, int itemId, int itemNum, int bornSkill) {
		this.role = role;
		this.next = next;
		this.intellect = intellect;
		this.mind = mind;
		this.dexterity = dexterity;
		this.limitLevel = limitLevel;
		this.limitVip = limitVip;
		this.itemId = itemId;
		this.itemNum = itemNum;
		this.bornSkill = bornSkill;
	}

	public int role() {
		return role;
	}

	/** Следующая роль, {@link #NO_NEXT} если дальше хода нет. */
	public int next() {
		return next;
	}

	public boolean hasNext() {
		// Only the exact value -1 means there is no further step; any other number, including 0 or
		// another negative, counts as a next role.
		return next != NO_NEXT;
	}

	public int intellect() {
		return intellect;
	}

	public int mind() {
		return mind;
	}

	public int dexterity() {
		return dexterity;
	}

	public int limitLevel() {
		return limitLevel;
	}

	public int limitVip() {
		return limitVip;
	}

	public int itemId() {
		return itemId;
	}

	public int itemNum() {
		return itemNum;
	}

	public int bornSkill() {
		return bornSkill;
	}
}
