package ru.mibevex.ft.domain.entity;

/** Immutable snapshot of one owned pet. */
public final class Pet {
    public static final int FLYING = 1;
    public static final int ON_GROUND = 0;
    /**
     * Matches the 10 used as the divisor in stars() and step().
     */
    public static final int STARS = 10;
    /** Fly type while the wings are not unlocked. */
    public static final int WINGS_LOCKED = -1;

    private final int id;
    private final int entId;
    private final int lvEntId;
    private final int level;
    private final long exp;
    private final int hp;
    private final int attack;
    private final int defence;
    private final int speed;
    private final int unit;
    private final boolean inFight;
    private final int normalTrained;
    private final int goldTrained;
    private final int oneKeyTrained;
    /** {@link #WINGS_LOCKED}, {@link #ON_GROUND} or {@link #FLYING}. */
    private final int flyType;
    /** Skill ids the pet knows. */
    private final int[] skillIds;

    public Pet(final int id, final int entId, final int lvEntId, final int level, final long exp,
            final int hp, final int attack, final int defence, final int speed, final int unit,
            final boolean inFight, final int normalTrained, final int goldTrained, final int oneKeyTrained,
            final int flyType, final int[] skillIds) {
        this.id = id;
        this.entId = entId;
        this.lvEntId = lvEntId;
        this.level = level;
        this.exp = exp;
        this.hp = hp;
        this.attack = attack;
        this.defence = defence;
        this.speed = speed;
        this.unit = unit;
        this.inFight = inFight;
        this.normalTrained = normalTrained;
        this.goldTrained = goldTrained;
        this.oneKeyTrained = oneKeyTrained;
        this.flyType = flyType;
        // A null skill list becomes an empty array, and skillIds() hands out a fresh copy on every
        // call.
        this.skillIds = skillIds == null ? new int[0] : skillIds;
    }

    public int id() {
        return id;
    }

    public int entId() {
        return entId;
    }

    public int lvEntId() {
        return lvEntId;
    }

    /** The real level; see {@link #step()} and {@link #stars()}. */
    public int level() {
        return level;
    }

    /** Experience for the current level. */
    public long exp() {
        return exp;
    }

    public int hp() {
        return hp;
    }

    public int attack() {
        return attack;
    }

    public int defence() {
        return defence;
    }

    public int speed() {
        return speed;
    }

    public int unit() {
        return unit;
    }

    public boolean inFight() {
        return inFight;
    }

    /** Training counter for {@code mode} (0 normal, 1 gold, 2 one-key). */
    public int trained(final int mode) {
        // Any mode other than 1 or 2, including a negative one, reads the normal counter.
        if (mode == 1) return goldTrained;
        return mode == 2 ? oneKeyTrained : normalTrained;
    }

    public int flyType() {
        return flyType;
    }

    public boolean wingsUnlocked() {
        // Any flyType except WINGS_LOCKED counts as unlocked, so a pet standing on the ground
        // still has wings. Only FLYING makes flying() true.
        return flyType != WINGS_LOCKED;
    }

    public boolean flying() {
        return flyType == FLYING;
    }

    public int[] skillIds() {
        return skillIds.clone();
    }

    /** Stars within the current step (level modulo 10). */
    public int stars() {
        // Level 37 gives step 3 and 7 stars.
        return level % 10;
    }

    /** Step of the pet: each 10 levels add one. */
    public int step() {
        return level / 10;
    }
}
