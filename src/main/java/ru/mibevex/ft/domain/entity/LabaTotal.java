/*
 * Holds a type code and the amount tied to it as an immutable pair, with no logic or checks.
 */
package ru.mibevex.ft.domain.entity;

public final class LabaTotal {

    private final int type;
    private final int amount;

    public LabaTotal(int type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int type() {
        return type;
    }

    public int amount() {
        return amount;
    }
}
