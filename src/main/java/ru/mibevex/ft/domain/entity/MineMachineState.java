/*
 * Immutable state of a mining machine: result and mode codes, map, side, install and request ids,
 * an access bitmask, cargo and three times. Bit helpers read the access mask.
 * withOutpostRequired() returns a copy with the outpost bit set.
 */
package ru.mibevex.ft.domain.entity;

public final class MineMachineState {
    public static final int INFO = 0;
    public static final int SHIP = 1;
    public static final int GUARD = 2;
    public static final int OUTPOST_REQUIRED = 11;

    /** Биты доступа: своя гильдия, можно отгружать, нужен форпост. */
    public static final int ACCESS_MASK = 0b111;

    /**
     * Third bit of the mask, value 4.
     */
    private static final int ACCESS_REQUIRES_OUTPOST = 0b100;

    public final int result;
    public final int mode;
    public final int mapId;
    public final int side;
    public final String installId;
    public final String requestId;
    public final int access;
    public final int cargo;
    public final long workEndsAt;
    public final long pausedUntil;
    public final long serverTime;

    public MineMachineState(int result, int mode, int mapId, int side,
                            String installId, String requestId, int access, int cargo,
                            long workEndsAt, long pausedUntil, long serverTime) {
        this.result = result;
        this.mode = mode;
        this.mapId = mapId;
        this.side = side;
        this.installId = installId;
        this.requestId = requestId;
        this.access = access;
        this.cargo = cargo;
        this.workEndsAt = workEndsAt;
        this.pausedUntil = pausedUntil;
        this.serverTime = serverTime;
    }

    /**
     * Bits 1, 2 and 4 are read separately; for example, access 5 means own guild and outpost
     * needed, but no shipping.
     */
    public boolean ownGuild() { return (access & 1) != 0; }
    public boolean canShip() { return (access & 0b010) != 0; }
    public boolean needsOutpost() { return (access & ACCESS_REQUIRES_OUTPOST) != 0; }

    /** Копия с поднятым флагом необходимости форпоста. */
    public MineMachineState withOutpostRequired() {
        // OR keeps the other bits and repeating it changes nothing; for example, access 3 becomes
        // 7.
        return new MineMachineState(result, mode, mapId, side, installId, requestId,
                access | ACCESS_REQUIRES_OUTPOST, cargo, workEndsAt, pausedUntil, serverTime);
    }
}
