package ru.mibevex.ft.domain.entity;

/**
 * Строка доски урона. Своя строка узнаётся по пустому id.
 */
public final class BossDamageRow {

    private final String actorId;

    private final String name;

    private final long damage;

    public BossDamageRow(String actorId, String name, long damage) {
        // Null becomes an empty string, so a row built with a null id also counts as one's own.
        this.actorId = actorId == null ? "" : actorId;
        this.name = name == null ? "" : name;
        this.damage = damage;
    }

    public String actorId() { return actorId; }

    public String name() { return name; }

    public long damage() { return damage; }

    /** Своя строка — без id. */
    public boolean own() { return actorId.isEmpty(); }
}
