package ru.mibevex.ft.domain.entity;

/**
 * Ступень подарка за пополнение: порог {@code min} и награда.
 */
public final class RechargeTier {

	private final int id;
	private final int min;
	private final int[] reward;

	public RechargeTier(int id, int min, int[] reward) {
		this.id = id;
		this.min = min;
		// The reward array is stored as given, and reward() returns that same array.
		this.reward = reward;
	}

	public int id() {
		return id;
	}

	/** Сколько золота нужно пополнить для этой ступени. */
	public int min() {
		return min;
	}

	public int[] reward() {
		return reward;
	}
}
