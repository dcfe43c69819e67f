/*
 * Immutable configuration of a state, holding its display badge, aura animations and the numbers
 * that scale its value. The short constructor delegates to the long one with an empty describe and
 * zeroed numeric fields. The long constructor replaces a null badge, auras or describe with
 * AvatarAction.NONE, an empty list or "", so those accessors never return null. debuff and
 * hasBadge derive flags from type and badge.
 */
package ru.mibevex.ft.domain.entity;

/** Конфигурация состояния: имя, признак дебаффа, бейдж и ауры. */
public final class StateConfig {

    /**
     * Codes for perType, matching the accessor's note: flat value, percent or chance.
     */
    public static final int PER_FLAT = 0;
    public static final int PER_PERCENT = 1;
    public static final int PER_CHANCE = 2;

    /** Тип состояния-дебаффа. */
    public static final int TYPE_DEBUFF = 1;

    /**
     * Shared placeholder with id 0, an empty name, no badge and no auras. Because it goes through
     * the short constructor, all its numeric fields are 0.
     */
    public static final StateConfig NONE = new StateConfig(0, "", 0, AvatarAction.NONE, java.util.Collections.emptyList());

    private final int id;
    private final String name;
    private final int type;
    private final AvatarAction badge;
    private final java.util.List<EffectAnimation> auras;
    private final String describe;
    private final int perType;
    private final int baseValue;
    private final int lvUpValue;
    private final int chance;
    private final int lvUpChance;

    public StateConfig(int id, String name, int type, AvatarAction badge,
                       java.util.List<EffectAnimation> auras) {
        // Delegates with perType, baseValue, lvUpValue, chance and lvUpChance set to 0, so such a
        // state reads as PER_FLAT with a base of 0.
        this(id, name, type, badge, auras, "", 0, 0, 0, 0, 0);
    }

    public StateConfig(int id, String name, int type, AvatarAction badge,
                       java.util.List<EffectAnimation> auras,
                       String describe, int perType, int baseValue,
                       int lvUpValue, int chance, int lvUpChance) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.badge = badge == null ? AvatarAction.NONE : badge;
        // A non-null auras list is stored as given, not copied, so later changes to the caller's
        // list show through auras().
        this.auras = auras == null ? java.util.Collections.emptyList() : auras;
        this.describe = describe == null ? "" : describe;
        this.perType = perType;
        this.baseValue = baseValue;
        this.lvUpValue = lvUpValue;
        this.chance = chance;
        this.lvUpChance = lvUpChance;
    }

    public int id() { return id; }

    public String name() { return name; }

    public boolean debuff() {
        return type == TYPE_DEBUFF;
    }

    public AvatarAction badge() { return badge; }

    /** Состояние несёт бейдж, который можно нарисовать. */
    public boolean hasBadge() {
        // Both badge.present() and badge.built() must be true; if either is false, the result is
        // false.
        return badge.present() && badge.built();
    }

    public java.util.List<EffectAnimation> auras() { return auras; }

    public String describe() { return describe; }

    /** Код записи величины: 0 — плоская, 1 — процент, 2 — шанс. */
    public int perType() { return perType; }

    public int baseValue() { return baseValue; }

    public int lvUpValue() { return lvUpValue; }

    public int chance() { return chance; }

    public int lvUpChance() { return lvUpChance; }
}
