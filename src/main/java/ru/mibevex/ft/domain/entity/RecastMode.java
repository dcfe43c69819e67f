/*
 * Immutable recast option: a mode code, its silver and gold prices and a VIP limit, which
 * affordable compares with the player's funds.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Режим перековки: 2 обычная, 3 двойная, 4 тройная.
 */
public final class RecastMode {

	public static final int SIMPLE = 2;
	public static final int DOUBLE = 3;
	public static final int TRIPLE = 4;

	private final int mode;
	private final int silver;
	private final int gold;
	private final int vipLimit;

	public RecastMode(int mode, int silver, int gold, int vipLimit) {
		this.mode = mode;
		this.silver = silver;
		this.gold = gold;
		this.vipLimit = vipLimit;
	}

	public int mode() {
		return mode;
	}

	public int silver() {
		return silver;
	}

	public int gold() {
		return gold;
	}

	public int vipLimit() {
		return vipLimit;
	}

	/** Хватает ли золота в кошельке и серебра в сумке. */
	public boolean affordable(int wallet, long purse) {
		// Both checks are inclusive: with gold 10 and silver 500, wallet 10 and purse 500 pass,
		// while purse 499 fails.
		return wallet >= gold && purse >= silver;
	}
}
