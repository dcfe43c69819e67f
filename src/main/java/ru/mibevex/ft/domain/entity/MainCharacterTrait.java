/*
 * Immutable trait entry with a status code; available() is true only for AVAILABLE, so FUTURE and
 * LOCKED both read as unavailable.
 */
package ru.mibevex.ft.domain.entity;

public final class MainCharacterTrait {
    public static final int FUTURE = 0;
    public static final int LOCKED = 1;
    public static final int AVAILABLE = 2;

    public final int id;
    public final String name;
    public final String description;
    public final int status;
    /**
     * Reason text kept as given, null included.
     */
    public final String lockedReason;

    public MainCharacterTrait(int id, String name, String description, int status,
            String lockedReason) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.status = status;
        this.lockedReason = lockedReason;
    }

    public boolean available() { return status == AVAILABLE; }
}
