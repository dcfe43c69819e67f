/*
 * Holds one symbol's id, type, name and count as an immutable value; the class has no logic and no
 * checks beyond storing and returning these fields.
 */
package ru.mibevex.ft.domain.entity;

public final class LabaSymbol {

    private final int id;
    private final int type;
    private final String name;
    private final int count;

    public LabaSymbol(int id, int type, String name, int count) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.count = count;
    }

    public int id() {
        return id;
    }

    public int type() {
        return type;
    }

    public String name() {
        return name;
    }

    public int count() {
        return count;
    }
}
