package ru.mibevex.ft.domain.entity;

/**
 * One wing-upgrade price tier.
 */
public final class PetWingUpgrade {

    /**
     * Fixed type codes compared against type(). Renumbering them changes which tier a stored type
     * value means.
     */
    public static final int FREE = 0;
    public static final int PAID = 1;
    public static final int GOLD = 2;
    public static final int SUPER_GOLD = 3;
    public static final int VIP = 4;

    private final int id;
    private final int type;
    private final int vip;
    private final int minLv;
    private final int maxLv;
    private final int silver;
    private final int gold;
    private final int itemId;
    private final int itemCount;

    /**
     * No validation is done, so an entry with minLv greater than maxLv is accepted but covers no
     * level.
     */
    public PetWingUpgrade(int id, int type, int vip, int minLv, int maxLv, int silver, int gold,
            int itemId, int itemCount) {
        this.id = id;
        this.type = type;
        this.vip = vip;
        this.minLv = minLv;
        this.maxLv = maxLv;
        this.silver = silver;
        this.gold = gold;
        this.itemId = itemId;
        this.itemCount = itemCount;
    }

    public int id() {
        return id;
    }

    /** One of the {@link #FREE}/{@link #PAID}/{@link #GOLD}/{@link #SUPER_GOLD}/{@link #VIP} codes. */
    public int type() {
        return type;
    }

    public int vip() {
        return vip;
    }

    public int minLv() {
        return minLv;
    }

    public int maxLv() {
        return maxLv;
    }

    /**
     * Whether this entry applies to a wing at level {@code wingLevel} ({@code minLv..maxLv} inclusive).
     */
    public boolean covers(int wingLevel) {
        // Both bounds are inclusive. For example, minLv 10 and maxLv 19 cover levels 10 and 19 but
        // not 20.
        return wingLevel >= minLv && wingLevel <= maxLv;
    }

    public int silver() {
        return silver;
    }

    public int gold() {
        return gold;
    }

    /** Item id consumed together with the roll. */
    public int itemId() {
        return itemId;
    }

    /** Item count consumed together with the roll. */
    public int itemCount() {
        return itemCount;
    }
}
