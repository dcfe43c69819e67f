package ru.mibevex.ft.domain.entity;

/**
 * One fighter of a siege roster: identity, team, contribution, health and visibility.
 */
public final class SiegeFighter {

    private final String actorId;
    private final SiegeTeam team;
    /** Accumulated contribution points. */
    private final int contribution;
    /** Current HP ({@code 0} or less means dead). */
    private final long hp;
    /** Maximum HP (the denominator of the health bar). */
    private final long maxHp;
    /** Whether the fighter is currently visible. */
    private final boolean visible;

    public SiegeFighter(String actorId, SiegeTeam team, int contribution,
                        long hp, long maxHp, boolean visible) {
        // Null identity and team fall back to empty and ATTACK, so actorId() and team() never
        // return null; withState with a null team also lands on ATTACK.
        this.actorId = actorId != null ? actorId : "";
        this.team = team != null ? team : SiegeTeam.ATTACK;
        this.contribution = contribution;
        this.hp = hp;
        this.maxHp = maxHp;
        this.visible = visible;
    }

    public String        actorId()      { return actorId; }
    public SiegeTeam     team()         { return team; }
    public int           contribution() { return contribution; }
    public long          hp()           { return hp; }
    public long          maxHp()        { return maxHp; }

    /**
     * Returns the {@code [0..1]} health-bar fraction: current HP divided by maximum HP, clamped;
     * {@code 0} when the maximum HP is not positive.
     */
    public float healthFraction() {
        if (maxHp <= 0L) {
            return 0f;
        }
        // Dividing as double keeps long HP exact before narrowing: 750 of 1000 gives 0.75, HP
        // above the maximum clamps to 1 and negative HP to 0.
        float f = (float) ((double) hp / maxHp);
        if (f < 0f) {
            return 0f;
        }
        if (f > 1f) {
            return 1f;
        }
        return f;
    }

    public boolean       visible()      { return visible; }

    /**
     * Returns {@code true} if the fighter still has HP left.
     */
    public boolean alive() {
        // Zero HP counts as dead, as does any negative value.
        return hp > 0L;
    }

    /**
     * Returns a copy with team, HP and visibility replaced; identity and contribution are kept.
     */
    public SiegeFighter withState(SiegeTeam newTeam, long newHp, long newMaxHp, boolean newVisible) {
        return new SiegeFighter(actorId, newTeam, contribution, newHp, newMaxHp, newVisible);
    }
}
