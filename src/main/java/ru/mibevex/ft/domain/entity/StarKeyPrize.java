/*
 * Immutable prize entry holding an id, a display name and a kind code.
 */
package ru.mibevex.ft.domain.entity;

public final class StarKeyPrize {

    /**
     * Kind codes for the kind field. They are not consecutive, and chip 0, stone 4 and energy 5
     * use the same numbers as the matching StarKeyConfig type codes.
     */
    public static final int KIND_CHIP = 0;
    public static final int KIND_STONE = 4;
    public static final int KIND_ENERGY = 5;
    public static final int KIND_MULTISPIN = 6;

    private final int id;
    private final String name;
    private final int kind;

    public StarKeyPrize(int id, String name, int kind) {
        this.id = id;
        this.name = name;
        this.kind = kind;
    }

    public int id() { return id; }

    public String name() { return name; }

    public int kind() { return kind; }
}
