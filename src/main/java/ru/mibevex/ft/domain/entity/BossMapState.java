package ru.mibevex.ft.domain.entity;

/**
 * Состояние карты с боссом.
 */
public final class BossMapState {

    /**
     * `pass` is -1 here, so `NONE` is never active.
     */
    public static final BossMapState NONE = new BossMapState(0, 0, -1, -1, 0);

    /** 0 — босса нет. */
    private final int bossId;

    private final int bossLevel;

    private final int remain;

    /** {@code -1} — неактивно. */
    private final int pass;

    /** Число игроков на карте. */
    private final int actorNum;

    public BossMapState(int bossId, int bossLevel, int remain, int pass, int actorNum) {
        this.bossId = bossId;
        this.bossLevel = bossLevel;
        this.remain = remain;
        this.pass = pass;
        this.actorNum = actorNum;
    }

    public int bossId() { return bossId; }

    public int bossLevel() { return bossLevel; }

    public int remain() { return remain; }

    public int pass() { return pass; }

    public int actorNum() { return actorNum; }

    /** Босс задан и {@code pass} не {@code -1}. */
    public boolean active() { return bossId != 0 && pass != -1; }
}
