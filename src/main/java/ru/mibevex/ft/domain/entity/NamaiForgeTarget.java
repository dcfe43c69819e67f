/*
 * Identifies one item to upgrade by map, role, slot and item id plus its current level, and
 * compares instances by all five fields.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Objects;

/** Одна вещь для улучшения: карта, роль, слот, предмет и его текущий уровень. */
public final class NamaiForgeTarget {
    public final int mapId;
    public final int roleId;
    public final int slot;
    public final int itemId;
    public final int currentLevel;

    public NamaiForgeTarget(final int mapId, final int roleId, final int slot, final int itemId,
            final int currentLevel) {
        this.mapId = mapId;
        this.roleId = roleId;
        this.slot = slot;
        this.itemId = itemId;
        this.currentLevel = currentLevel;
    }

    /**
     * Every bound is inclusive, so a level-150 target passes here even though
     * NamaiForgeQuote.validFor rejects any quote for it.
     */
    public boolean valid() {
        return mapId == 32129
                && roleId >= 0 && roleId <= 255
                && slot >= 0 && slot <= 5
                && itemId >= 12200 && itemId <= 12208
                && currentLevel >= 90 && currentLevel <= 150;
    }

    @Override
    public boolean equals(final Object other) {
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(other instanceof NamaiForgeTarget)) return false;
        final NamaiForgeTarget target = (NamaiForgeTarget) other;
        return mapId == target.mapId
                && roleId == target.roleId
                && slot == target.slot
                && itemId == target.itemId
                && currentLevel == target.currentLevel;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal targets share a hash and the
        // type can key a HashMap or HashSet.
        return Objects.hash(mapId, roleId, slot, itemId, currentLevel);
    }
}
