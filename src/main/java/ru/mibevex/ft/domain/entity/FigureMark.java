/*
 * Immutable badge shown above a map figure, of one of three kinds. Plain marks come only from the
 * NONE, HIDDEN and LORD constants. Grinder marks carry a camp, rank, health and crown seconds.
 * Siege marks carry a side, health and the hidden and lord flags. Every instance goes through the
 * private eight-argument constructor, which clamps health to 0..1 and crown seconds to 0..60.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Значок над фигурой на карте.
 */
public final class FigureMark {

    public enum Kind {
        PLAIN,
        GRINDER,
        SIEGE
    }

    /**
     * Plain marks have a null camp and a null side, so camp() and side() return null for them.
     */
    public static final FigureMark NONE = new FigureMark(Kind.PLAIN, false, false, null, 0, null, 0f);

    public static final FigureMark HIDDEN = new FigureMark(Kind.PLAIN, true, false, null, 0, null, 0f);

    public static final FigureMark LORD = new FigureMark(Kind.PLAIN, false, true, null, 0, null, 0f);

    private final Kind kind;
    private final boolean hidden;
    private final boolean lord;
    private final GrinderTeam camp;
    private final int rank;
    private final SiegeTeam side;
    /** Доля здоровья в пределах 0..1. */
    private final float health;
    private final int crownSeconds;

    private FigureMark(Kind kind, boolean hidden, boolean lord,
            GrinderTeam camp, int rank, SiegeTeam side, float health) {
        // Marks built without crown seconds, plain and siege alike, get zero.
        this(kind, hidden, lord, camp, rank, side, health, 0);
    }

    private FigureMark(Kind kind, boolean hidden, boolean lord, GrinderTeam camp, int rank,
            SiegeTeam side, float health, int crownSeconds) {
        this.kind = kind;
        this.hidden = hidden;
        this.lord = lord;
        this.camp = camp;
        this.rank = rank;
        this.side = side;
        // 1.3 becomes 1 and -0.2 becomes 0.
        this.health = health < 0f ? 0f : (health > 1f ? 1f : health);
        // 75 becomes 60 and -5 becomes 0.
        this.crownSeconds = Math.max(0, Math.min(60, crownSeconds));
    }

    public static FigureMark grinder(GrinderTeam camp, int rank, float health) {
        return grinder(camp, rank, health, 0);
    }

    public static FigureMark grinder(GrinderTeam camp, int rank, float health, int crownSeconds) {
        // A null camp defaults to BLUE and a negative rank to 0, so a grinder mark always has a
        // camp and a non-negative rank.
        return new FigureMark(Kind.GRINDER, false, false,
                camp == null ? GrinderTeam.BLUE : camp, rank < 0 ? 0 : rank, null, health,
                crownSeconds);
    }

    /** Секунды короны, в пределах 0..60. */
    public int crownSeconds() {
        return crownSeconds;
    }

    public static FigureMark siege(SiegeTeam side, float health, boolean hidden, boolean lord) {
        // A null side defaults to ATTACK. Siege marks get a null camp, rank 0 and zero crown
        // seconds.
        return new FigureMark(Kind.SIEGE, hidden, lord, null, 0,
                side == null ? SiegeTeam.ATTACK : side, health);
    }

    public Kind kind() {
        return kind;
    }

    public boolean hidden() {
        return hidden;
    }

    public boolean lord() {
        return lord;
    }

    public GrinderTeam camp() {
        return camp;
    }

    public int rank() {
        return rank;
    }

    public SiegeTeam side() {
        return side;
    }

    public float health() {
        return health;
    }
}
