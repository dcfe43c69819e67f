package ru.mibevex.ft.domain.entity;

/**
 * Награда арены из конфига: либо за место в диапазоне {@link #rankFrom}..{@link #rankTo},
 * либо сундук за {@link #winTimes} побед.
 */
public final class ArenaReward {

    /** {@code itemId} без предмета. */
    public static final int NO_ITEM = -1;

    private final int id;
    /** Описание награды. */
    private final String desc;
    private final int rankFrom;
    private final int rankTo;
    private final int winTimes;
    private final int silver;
    private final int fame;
    private final int energy;
    private final int itemId;

    public ArenaReward(int id, String desc, int rankFrom, int rankTo, int winTimes,
                       int silver, int fame, int energy, int itemId) {
        this.id = id;
        // desc is stored as given and may be null.
        this.desc = desc;
        this.rankFrom = rankFrom;
        this.rankTo = rankTo;
        this.winTimes = winTimes;
        this.silver = silver;
        this.fame = fame;
        this.energy = energy;
        this.itemId = itemId;
    }

    public int id() {
        return id;
    }

    public String desc() {
        return desc;
    }

    public int rankFrom() {
        return rankFrom;
    }

    public int rankTo() {
        return rankTo;
    }

    public int winTimes() {
        return winTimes;
    }

    public int silver() {
        return silver;
    }

    public int fame() {
        return fame;
    }

    public int energy() {
        return energy;
    }

    public int itemId() {
        return itemId;
    }

    /**
     * Only -1 means no item; itemId 0 counts as an item.
     */
    public boolean hasItem() {
        return itemId != NO_ITEM;
    }

    /** Сундук ли это: награда за число побед. */
    public boolean isChest() {
        // This is independent of isRankReward. A reward with winTimes > 0 and rankFrom > 0 is true
        // for both.
        return winTimes > 0;
    }

    /** Привязана ли награда к месту. */
    public boolean isRankReward() {
        return rankFrom > 0;
    }

    /** Попадает ли место в диапазон награды за место. */
    public boolean coversPlace(int place) {
        // The rankFrom > 0 test stops a non-rank reward (0..0) from covering place 0. rankFrom 1
        // and rankTo 10 cover 1..10. If rankTo is less than rankFrom, no place is covered.
        return place >= rankFrom && place <= rankTo && rankFrom > 0;
    }
}
