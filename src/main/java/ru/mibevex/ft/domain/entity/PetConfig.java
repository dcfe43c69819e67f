/*
 * Holds one pet species' catalogue values: name, icon, avatar id, five growth figures and a fly
 * item id, each returned unchanged by its getter.
 */
package ru.mibevex.ft.domain.entity;

/** Static catalogue entry for one pet species with its growth figures. */
public final class PetConfig {
    private final int id;
    private final String name;
    private final String icon;
    private final int avatarId;
    private final int hpGrow;
    private final int actGrow;
    private final int defGrow;
    private final int speedGrow;
    private final int unitGrow;
    private final int flyItemId;

    /**
     * No argument is checked, so name and icon may be null, and growth figures may be zero or
     * negative. Code that reads these values must cope with such cases itself.
     */
    public PetConfig(final int id, final String name, final String icon, final int avatarId,
            final int hpGrow, final int actGrow, final int defGrow, final int speedGrow, final int unitGrow,
            final int flyItemId) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.avatarId = avatarId;
        this.hpGrow = hpGrow;
        this.actGrow = actGrow;
        this.defGrow = defGrow;
        this.speedGrow = speedGrow;
        this.unitGrow = unitGrow;
        this.flyItemId = flyItemId;
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String icon() {
        return icon;
    }

    public int avatarId() {
        return avatarId;
    }

    public int hpGrow() {
        return hpGrow;
    }

    public int actGrow() {
        return actGrow;
    }

    public int defGrow() {
        return defGrow;
    }

    public int speedGrow() {
        return speedGrow;
    }

    public int unitGrow() {
        return unitGrow;
    }

    public int flyItemId() {
        return flyItemId;
    }
}
