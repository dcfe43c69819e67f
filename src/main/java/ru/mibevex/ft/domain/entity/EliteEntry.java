/*
 * An immutable slot of the elite hall: instance id, portrait id and name. They are stored without
 * checks, so name may be null.
 */
package ru.mibevex.ft.domain.entity;

/** Один слот элитного зала: экземпляр, портрет и имя. */
public final class EliteEntry {
    private final int instanceId;
    private final int portrait;
    private final String name;

    public EliteEntry(int instanceId, int portrait, String name) {
        this.instanceId = instanceId;
        this.portrait = portrait;
        this.name = name;
    }

    public int instanceId() { return instanceId; }
    public int portrait() { return portrait; }
    public String name() { return name; }
}
