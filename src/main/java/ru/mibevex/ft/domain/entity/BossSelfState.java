package ru.mibevex.ft.domain.entity;

/**
 * Собственное состояние в бою с боссом: кулдаун, прирост и урон.
 *
 * <p>Готовность считается по своим часам от {@link #readyAtMs}.</p>
 */
public final class BossSelfState {

    public static final BossSelfState NONE = new BossSelfState(0, 0, 0, 0, 0, 0);

    private final int state;

    /** Время до готовности, мс. */
    private final int bornTime;

    private final int upRatio;

    private final long damage;

    private final long maxDamage;

    /** {@code currentTimeMillis}, когда кулдаун кончится. */
    private final long readyAtMs;

    /**
     * Момент готовности считается от текущего времени плюс {@code bornTime} (не меньше нуля).
     */
    public BossSelfState(int state, int bornTime, int upRatio, long damage, long maxDamage) {
        // The clock is read when the object is built. A negative `bornTime` counts as 0.
        this(state, bornTime, upRatio, damage, maxDamage,
                System.currentTimeMillis() + (bornTime < 0 ? 0 : bornTime));
    }

    public BossSelfState(int state, int bornTime, int upRatio, long damage, long maxDamage, long readyAtMs) {
        this.state = state;
        this.bornTime = bornTime;
        this.upRatio = upRatio;
        this.damage = damage;
        this.maxDamage = maxDamage;
        this.readyAtMs = readyAtMs;
    }

    public int state() { return state; }

    public int bornTime() { return bornTime; }

    public long readyAtMs() { return readyAtMs; }

    public int upRatio() { return upRatio; }

    public long damage() { return damage; }

    public long maxDamage() { return maxDamage; }

    /**
     * A `state` of 0 means ready regardless of time.
     */
    public boolean ready(long nowMs) { return state == 0 || nowMs >= readyAtMs; }

    /** Остаток кулдауна в мс, не ниже нуля. */
    public int remainingMs(long nowMs) {
        if (ready(nowMs)) {
            return 0;
        }

        // For example, with ready at 10_000 and now 7_500, 2_500 is left.
        long left = readyAtMs - nowMs;

        // A gap larger than an int can hold is clamped rather than wrapped.
        return left > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) left;
    }
}
