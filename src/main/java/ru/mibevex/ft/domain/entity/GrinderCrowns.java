/*
 * Immutable snapshot of both crowns of one round, tagged with a round id and a sequence number.
 * after and without return new snapshots, so every derived state passes the same constructor
 * checks.
 */
package ru.mibevex.ft.domain.entity;

/** Снимок обеих корон раунда. */
public final class GrinderCrowns {
    private static final GrinderCrowns EMPTY = new GrinderCrowns(0L, 0,
            GrinderCrown.empty(GrinderTeam.BLUE), GrinderCrown.empty(GrinderTeam.RED));

    private final long roundId;
    private final int sequence;
    private final GrinderCrown blue;
    private final GrinderCrown red;

    public GrinderCrowns(long roundId, int sequence, GrinderCrown blue, GrinderCrown red) {
        // Ties each slot to its team, requires round 0 to be fully idle with sequence 0, requires
        // a positive sequence in any real round, and forbids an active blue carrier whose id
        // equals red's carrier id.
        if (roundId < 0L || sequence < 0 || blue == null || red == null
                || blue.team() != GrinderTeam.BLUE || red.team() != GrinderTeam.RED
                || (roundId == 0L && (sequence != 0 || blue.active() || red.active()
                || blue.retryMs() != 0 || red.retryMs() != 0))
                || (roundId > 0L && sequence == 0)
                || (blue.active() && blue.actorId().equals(red.actorId()))) {
            throw new IllegalArgumentException("Invalid grinder crowns snapshot");
        }
        this.roundId = roundId;
        this.sequence = sequence;
        this.blue = blue;
        this.red = red;
    }

    public static GrinderCrowns empty() { return EMPTY; }
    public long roundId() { return roundId; }
    public int sequence() { return sequence; }

    public GrinderCrown crown(GrinderTeam team) {
        if (team == null) throw new IllegalArgumentException("Missing crown team");
        return team == GrinderTeam.BLUE ? blue : red;
    }

    public GrinderCrown carrierFor(String actorId) {
        // Returns the active crown this actor carries, checking blue first, or null for a null or
        // empty id or a non-carrier.
        if (actorId == null || actorId.isEmpty()) return null;
        if (blue.active() && actorId.equals(blue.actorId())) return blue;
        return red.active() && actorId.equals(red.actorId()) ? red : null;
    }

    public GrinderCrowns after(long elapsedMs) {
        return new GrinderCrowns(roundId, sequence, blue.after(elapsedMs), red.after(elapsedMs));
    }

    /**
     * Clears every crown whose carrier id equals actorId. An empty actorId also matches crowns
     * with no carrier and resets their retry pause, while a null actorId matches nothing.
     */
    public GrinderCrowns without(String actorId) {
        return new GrinderCrowns(roundId, sequence,
                blue.actorId().equals(actorId) ? GrinderCrown.empty(GrinderTeam.BLUE) : blue,
                red.actorId().equals(actorId) ? GrinderCrown.empty(GrinderTeam.RED) : red);
    }
}
