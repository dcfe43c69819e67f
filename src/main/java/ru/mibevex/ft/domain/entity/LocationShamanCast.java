/*
 * Immutable cast record whose times share one server clock. beamVisible and phase read the window
 * startedAt, fireAt, endsAt against a given serverNow.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

/** Каст шамана с замороженными целями. Луч закрывается сам по {@code endsAt}. */
public final class LocationShamanCast {
    /**
     * Codes stored in kind.
     */
    public static final int HEAL = 1;
    public static final int LIGHTNING = 2;
    public static final int CHAIN_LIGHTNING = 3;

    public static final class Target {
        public final LocationKey key;
        public final int x;
        public final int y;
        public Target(LocationKey key, int x, int y) {
            this.key = key; this.x = x; this.y = y;
        }
    }

    public final String id;
    public final LocationKey caster;
    public final int kind;
    public final long startedAt;
    public final long fireAt;
    public final long endsAt;
    public final int casterX;
    public final int casterY;
    public final List<Target> targets;

    public LocationShamanCast(String id, LocationKey caster, int kind, long startedAt, long fireAt, long endsAt,
                              int casterX, int casterY, List<Target> targets) {
        this.id = id;
        this.caster = caster;
        this.kind = kind;
        this.startedAt = startedAt;
        this.fireAt = fireAt;
        this.endsAt = endsAt;
        this.casterX = casterX;
        this.casterY = casterY;
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach it; a null element throws NullPointerException.
        this.targets = List.copyOf(targets);
    }

    /**
     * Half-open window: true at fireAt, false at endsAt.
     */
    public boolean beamVisible(long serverNow) { return serverNow >= fireAt && serverNow < endsAt; }

    /** Фаза 0..1 до удара и 1..2 после. Вне окна каста — {@code -1}. */
    public float phase(long serverNow) {
        if (serverNow < startedAt || serverNow >= endsAt) return -1f;
        // startedAt 1000, fireAt 1500 and now 1250 give 0.5; when startedAt equals fireAt this
        // branch is skipped, so there is no division by zero.
        if (serverNow < fireAt)
            return (serverNow - startedAt) / (float) (fireAt - startedAt);
        // endsAt 2500 and now 2000 give 1.5; a fireAt equal to endsAt has already returned -1
        // above.
        return 1f + (serverNow - fireAt) / (float) (endsAt - fireAt);
    }
}
