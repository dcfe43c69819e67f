/*
 * Pairs a server id with an id and compares the two by value, so keys can serve in hash maps and
 * sets.
 */
package ru.mibevex.ft.domain.entity;

/** Ключ сетевой записи: идентификатор имеет смысл только вместе со своим serverId. */
public final class LocationKey {
    public final String serverId;
    public final String id;

    public LocationKey(String serverId, String id) {
        this.serverId = serverId;
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LocationKey)) return false;
        LocationKey key = (LocationKey) other;
        return serverId.equals(key.serverId) && id.equals(key.id);
    }

    @Override
    public int hashCode() {
        // Combines both hashes with multiplier 31, in step with equals on both fields.
        return serverId.hashCode() * 31 + id.hashCode();
    }
}
