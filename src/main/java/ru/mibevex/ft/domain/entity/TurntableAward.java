/*
 * Immutable value pairing a wheel field index with an entId and a num count, all stored exactly as
 * given.
 */
package ru.mibevex.ft.domain.entity;

/** Награда поля колеса. */
public final class TurntableAward {

    private final int index;
    private final int entId;
    private final int num;

    public TurntableAward(int index, int entId, int num) {
        this.index = index;
        this.entId = entId;
        this.num = num;
    }

    public int index() {
        return index;
    }

    public int entId() {
        return entId;
    }

    public int num() {
        return num;
    }
}
