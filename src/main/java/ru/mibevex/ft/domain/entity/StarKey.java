package ru.mibevex.ft.domain.entity;

/**
 * One star key: its id, entity id, level, experience, count and position.
 */
public final class StarKey {

    /** The key id. */
    private final int id;
    /** The entity id. */
    private final int entId;
    /** The level. */
    private final int level;
    /** The experience inside the level. */
    private final int exp;
    /** The count. */
    private final int num;
    /** The position. */
    private final int position;

    /**
     * Create a star key.
     */
    public StarKey(int id, int entId, int level, int exp, int num, int position) {
        // Every value is stored as given; nothing checks ranges, so negative levels, counts or
        // positions pass through unchanged.
        this.id = id;
        this.entId = entId;
        this.level = level;
        this.exp = exp;
        this.num = num;
        this.position = position;
    }

    public int id() {
        return id;
    }

    public int entId() {
        return entId;
    }

    public int level() {
        return level;
    }

    public int exp() {
        return exp;
    }

    public int num() {
        return num;
    }

    /** @return the position. */
    public int position() {
        return position;
    }
}
