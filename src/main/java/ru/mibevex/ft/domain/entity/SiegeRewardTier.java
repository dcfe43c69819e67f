package ru.mibevex.ft.domain.entity;

/**
 * One score tier of the siege reward table: guild experience, per-side gifts, holding days,
 * vitality, experience, chests per place and the drop candidate sets.
 * <p>
 * All arrays are copied on the way in and on the way out; {@code null} arrays become empty.
 * </p>
 */
public final class SiegeRewardTier {

    /**
     * Shared zero-length array for absent data; every accessor clones before returning, so no
     * caller ever receives this instance.
     */
    private static final int[] EMPTY = new int[0];

    /** The tier's rank number. */
    private final int rank;
    /** Lower score bound. */
    private final int scoreFrom;
    /** Upper score bound. */
    private final int scoreTo;
    /** Guild experience reward. */
    private final int guildExp;
    /** Gift for the attacking side ({@code 0} == none). */
    private final int attackerGift;
    /** Gift for the defending side ({@code 0} == none). */
    private final int defenderGift;
    /** Holding cap in days. */
    private final int capDays;
    /** Vitality reward. */
    private final int vit;
    /** Holding experience reward. */
    private final int holdExp;
    /** Chest per place, {@code chests[0]} for the first place. */
    private final int[] chests;
    /** Gift drop candidates. */
    private final int[] giftDrop;
    /** Drop candidate sets, one per chest index. */
    private final int[][] chestDrops;

    /**
     * Create a reward tier without gift or chest drop candidates.
     */
    public SiegeRewardTier(int rank, int scoreFrom, int scoreTo, int guildExp,
                           int attackerGift, int defenderGift, int capDays, int vit, int holdExp,
                           int[] chests) {
        // Passes empty drop candidates, so giftDrop() is empty and chestDrop(i) returns an empty
        // array for every index.
        this(rank, scoreFrom, scoreTo, guildExp, attackerGift, defenderGift, capDays, vit, holdExp,
                chests, EMPTY, new int[0][]);
    }

    /**
     * Create a reward tier.
     */
    public SiegeRewardTier(int rank, int scoreFrom, int scoreTo, int guildExp, int attackerGift,
                           int defenderGift, int capDays, int vit, int holdExp, int[] chests,
                           int[] giftDrop, int[][] chestDrops) {
        this.rank = rank;
        // The score bounds are stored as given; nothing checks that scoreFrom is not above
        // scoreTo.
        this.scoreFrom = scoreFrom;
        this.scoreTo = scoreTo;
        this.guildExp = guildExp;
        this.attackerGift = attackerGift;
        this.defenderGift = defenderGift;
        this.capDays = capDays;
        this.vit = vit;
        this.holdExp = holdExp;
        // Copies on the way in keep later edits to the caller's arrays out of the tier.
        this.chests = chests != null ? chests.clone() : EMPTY;
        this.giftDrop = giftDrop != null ? giftDrop.clone() : EMPTY;
        // A null outer array gives no drop sets, and a null inner set becomes empty, so chestDrop
        // never returns null.
        int drops = chestDrops == null ? 0 : chestDrops.length;
        this.chestDrops = new int[drops][];
        for (int i = 0; i < drops; i++) {
            this.chestDrops[i] = chestDrops[i] == null ? EMPTY : chestDrops[i].clone();
        }
    }

    /** @return the table rank number. */
    public int rank() { return rank; }

    /** @return the lower score bound. */
    public int scoreFrom() { return scoreFrom; }

    /** @return the upper score bound. */
    public int scoreTo() { return scoreTo; }

    /** @return the guild experience reward. */
    public int guildExp() { return guildExp; }

    /** @return the attacker-side gift ({@code 0} == none). */
    public int attackerGift() { return attackerGift; }

    /** @return the defender-side gift ({@code 0} == none). */
    public int defenderGift() { return defenderGift; }

    /** @return the holding cap in days. */
    public int capDays() { return capDays; }

    /** @return the vitality reward. */
    public int vit() { return vit; }

    /** @return the holding experience reward. */
    public int holdExp() { return holdExp; }

    /** @return a copy of the chests per place. */
    public int[] chests() { return chests.clone(); }

    /**
     * Return the chest for a 1-based placement; places past the end get the last chest.
     *
     * @return the chest id, or {@code -1} when there are no chests or the place is not positive.
     */
    public int chestForPlace(int place) {
        if (chests.length == 0 || place <= 0) {
            return -1;
        }
        // Places past the table reuse the last chest: with three chests, place 1 takes chests[0]
        // and place 5 takes chests[2].
        int index = Math.min(place, chests.length) - 1;
        return chests[index];
    }

    /** @return a copy of the gift drop candidates. */
    public int[] giftDrop() { return giftDrop.clone(); }

    /** @return a copy of a chest's drop candidate set, empty when the index is out of range. */
    public int[] chestDrop(int index) {
        if (index < 0 || index >= chestDrops.length) {
            return EMPTY.clone();
        }
        return chestDrops[index].clone();
    }
}
