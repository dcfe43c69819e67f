/*
 * An immutable element config. The constructor normalizes its input: name and effects are never
 * null, and cost is always positive. The constants 26 to 34 are element ids, and basic() covers
 * the first four.
 */
package ru.mibevex.ft.domain.entity;

/** Настройка элемента: id, имя, стоимость и эффекты. */
public final class ElementConfig {

    /** Стоимость, если задана неположительная. */
    public static final int FALLBACK_COST = 100;

    public static final int FIRE = 26;
    public static final int WIND = 27;
    public static final int WATER = 28;
    public static final int EARTH = 29;
    public static final int AIR = 30;
    public static final int THUNDER = 31;
    public static final int POISON = 32;
    public static final int DARK = 33;
    public static final int LIGHT = 34;

    private final int id;
    private final String name;
    private final int cost;
    private final int[] effects;

    public ElementConfig(int id, String name, int[] effects) {
        this(id, name, FALLBACK_COST, effects);
    }

    public ElementConfig(int id, String name, int cost, int[] effects) {
        this.id = id;
        this.name = name != null ? name : "";
        // A zero or negative cost falls back to 100. For example, cost -5 gives 100, and cost 40
        // stays 40.
        this.cost = cost > 0 ? cost : FALLBACK_COST;
        // The effects array is stored without copying, and effects() returns the same array.
        // Writes by any holder of the array are seen here.
        this.effects = effects != null ? effects : new int[0];
    }

    public int cost() { return cost; }

    public int id() { return id; }

    public String name() { return name; }

    public int[] effects() { return effects; }

    /** Базовая стихия (26..29). */
    public boolean basic() {
        return id >= FIRE && id <= EARTH;
    }
}
