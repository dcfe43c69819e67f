/*
 * Immutable rule that names a recast result whose points fall in an inclusive range; a null color
 * or name becomes an empty string.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Имя результата перековки для очков в диапазоне {@link #min()} .. {@link #max()}.
 */
public final class RecastName {

	private final int id;
	private final int min;
	private final int max;
	private final String color;
	private final String name;

	public RecastName(int id, int min, int max, String color, String name) {
		this.id = id;
		this.min = min;
		this.max = max;
		this.color = color == null ? "" : color;
		this.name = name == null ? "" : name;
	}

	public int id() {
		return id;
	}

	public int min() {
		return min;
	}

	public int max() {
		return max;
	}

	public String color() {
		return color;
	}

	public String name() {
		return name;
	}

	public boolean covers(int points) {
		// Both bounds count: with min 10 and max 19, points 10 and 19 are covered and 20 is not;
		// if min exceeds max, nothing is covered.
		return points >= min && points <= max;
	}
}
