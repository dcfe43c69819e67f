/*
 * Immutable snapshot of one fighter: id, name, side, score, current and best kill streak, kills,
 * deaths, protection time, health and honour. Null id and name become empty strings, while team is
 * stored unchecked and may be null. hpFraction turns health into a clamped share.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Состояние бойца: очки, серии убийств, здоровье и защита.
 */
public final class GrinderFighter {
    private final String actorId;
    private final String name;
    private final GrinderTeam team;
    private final int score;
    private final int killing;
    private final int kills;
    private final int dead;
    private final int protectMillis;
    private final long maxHp;
    private final long hp;
    private final int honour;
    private final int maxKilling;

    public GrinderFighter(String actorId, String name, GrinderTeam team, int score, int killing,
                          int kills, int dead, int protectMillis, long maxHp, long hp, int honour,
                          int maxKilling) {
        this.actorId = actorId == null ? "" : actorId;
        this.name = name == null ? "" : name;
        this.team = team;
        this.score = score;
        this.killing = killing;
        this.kills = kills;
        this.dead = dead;
        this.protectMillis = protectMillis;
        this.maxHp = maxHp;
        this.hp = hp;
        this.honour = honour;
        this.maxKilling = maxKilling;
    }

    public String actorId() { return actorId; }
    public String name() { return name; }
    public GrinderTeam team() { return team; }
    public int score() { return score; }
    public int killing() { return killing; }
    public int kills() { return kills; }
    public int dead() { return dead; }
    public int protectMillis() { return protectMillis; }
    public long maxHp() { return maxHp; }
    public long hp() { return hp; }
    public int honour() { return honour; }
    public int maxKilling() { return maxKilling; }
    /** Доля здоровья в пределах 0..1; без максимума 0. */
    public float hpFraction() {
        // Zero or negative max HP gives 0 instead of dividing by zero.
        if (maxHp <= 0) return 0f;
        // Divides as double before narrowing to float so large long values keep precision.
        // Example: hp 750 of maxHp 1000 gives 0.75, while hp above the maximum clamps to 1 and
        // negative hp clamps to 0.
        float value = (float) ((double) hp / (double) maxHp);
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }
}
