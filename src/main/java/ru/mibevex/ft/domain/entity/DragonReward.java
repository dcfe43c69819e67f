/*
 * An immutable reward pair for a Dragon answer: a property id and an amount. Both are stored as
 * passed, with no range checks.
 */
package ru.mibevex.ft.domain.entity;

/** Награда за ответ: id свойства и количество. */
public final class DragonReward {

    private final int propertyId;
    private final int amount;

    public DragonReward(int propertyId, int amount) {
        this.propertyId = propertyId;
        this.amount = amount;
    }

    public int propertyId() {
        return propertyId;
    }

    public int amount() {
        return amount;
    }
}
