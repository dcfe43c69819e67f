/*
 * Keeps an immutable snapshot of the COUNT guild buff slots, indexed by buff id, with presence,
 * expiry time, add and buy values per slot. A snapshot starts from the shared unknown() value and
 * grows only through merge, which returns a new object. Time-based queries compare a stored
 * absolute end time with the caller's current time. The rules version stored with each merge
 * switches the two pricing and stamina flags.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

/** 길드 버프 상태의 불변 스냅샷. */
public final class GuildBuffs {
    public static final int COUNT = 6;
    public static final int STAMINA_ID = 5;
    /**
     * Shared starting point: not known, rules version 0, and every slot absent. Each query on it
     * returns 0 or false.
     */
    private static final GuildBuffs UNKNOWN =
            new GuildBuffs(false, 0, new boolean[COUNT], new long[COUNT], new int[COUNT], new int[COUNT]);

    private final boolean known;
    private final int rulesVersion;
    private final boolean[] present;
    private final long[] endsAtMs;
    private final int[] adds;
    private final int[] buys;

    /**
     * The arrays are kept without copying. This is only safe because unknown() and merge are the
     * only callers, and both pass arrays no one else holds.
     */
    private GuildBuffs(boolean known, int rulesVersion, boolean[] present, long[] endsAtMs,
                       int[] adds, int[] buys) {
        this.known = known;
        this.rulesVersion = rulesVersion;
        this.present = present;
        this.endsAtMs = endsAtMs;
        this.adds = adds;
        this.buys = buys;
    }

    public static GuildBuffs unknown() {
        return UNKNOWN;
    }

    /** progressivePrice를 규칙 버전 1(참) 또는 0(거짓)으로 바꿔 병합한다. */
    public GuildBuffs merge(List<Record> records, long receivedAtMs, boolean progressivePrice) {
        return merge(records, receivedAtMs, progressivePrice ? 1 : 0);
    }

    /**
     * Works on clones, so the receiver stays unchanged. Ids outside 0..COUNT-1 are skipped, and
     * slots missing from records keep their earlier values. If one id appears twice, the later
     * record wins. The result is always known, even when records is empty.
     */
    public GuildBuffs merge(List<Record> records, long receivedAtMs, int rulesVersion) {
        boolean[] nextPresent = present.clone();
        long[] nextEnds = endsAtMs.clone();
        int[] nextAdds = adds.clone();
        int[] nextBuys = buys.clone();
        for (Record record : records) {
            int id = record.id();
            if (!valid(id)) continue;
            nextPresent[id] = true;
            // Seconds are turned into an absolute end time. With seconds 90 received at 1_000_000
            // ms, the end is 1_090_000. The long multiplier keeps large second counts from
            // overflowing int. A value of 0 or less stores 0, which the queries below read as not
            // running.
            nextEnds[id] = record.seconds() > 0 ? receivedAtMs + record.seconds() * 1000L : 0;
            nextAdds[id] = record.add();
            nextBuys[id] = record.buy();
        }
        return new GuildBuffs(true, rulesVersion, nextPresent, nextEnds, nextAdds, nextBuys);
    }

    /**
     * Versions are cumulative: 1 turns on progressive pricing, and 2 or more turns on both flags.
     */
    public boolean progressivePrice() { return rulesVersion >= 1; }
    public boolean levelBasedStamina() { return rulesVersion >= 2; }

    private static boolean valid(int id) { return id >= 0 && id < COUNT; }

    public boolean known() { return known; }
    public boolean has(int id) { return valid(id) && present[id]; }
    public long endsAtMs(int id) { return has(id) ? endsAtMs[id] : 0; }

    /**
     * An end time of 1_090_000 with now at 1_060_000 gives 30_000. An absent slot, a zero end, or
     * an end already passed gives 0. A larger gap is capped at Integer.MAX_VALUE instead of
     * wrapping on the int cast.
     */
    public int remainingMs(int id, long nowMs) {
        long ends = endsAtMs(id);
        if (ends == 0) return 0;
        long left = ends - nowMs;
        if (left <= 0) return 0;
        return left > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) left;
    }

    public boolean active(int id, long nowMs) { return remainingMs(id, nowMs) > 0; }
    public int add(int id) { return has(id) ? adds[id] : 0; }
    public int buy(int id) { return has(id) ? buys[id] : 0; }

    public static final class Record {
        private final int id, seconds, add, buy;

        public Record(int id, int seconds, int add, int buy) {
            this.id = id; this.seconds = seconds; this.add = add; this.buy = buy;
        }

        public int id() { return id; }
        public int seconds() { return seconds; }
        public int add() { return add; }
        public int buy() { return buy; }
    }
}
