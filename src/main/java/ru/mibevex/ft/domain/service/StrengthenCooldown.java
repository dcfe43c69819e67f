package ru.mibevex.ft.domain.service;

/** Кулдаун укрепления. */
public final class StrengthenCooldown {
    /** Остаток больше этого считается недостоверным и обнуляется. */
    private static final long MAX_REMAINDER_MS = 661_000;
    /** При остатке больше этого укреплять нельзя. */
    private static final long BLOCKED_ABOVE_MS = 600_000;

    private StrengthenCooldown() {
    }

    /** Остаток не больше нуля или сверх MAX_REMAINDER_MS даёт 0. */
    public static long normalize(long remainingMs) {
        // 661_000 ms is 11 min 1 s. A value of 700_000 becomes 0, while 650_000 is kept.
        return remainingMs <= 0 || remainingMs > MAX_REMAINDER_MS ? 0 : remainingMs;
    }

    public static boolean canStrengthen(long remainingMs) {
        // This takes the raw value, so 700_000 is refused here although normalize() turns it into
        // 0.
        return remainingMs <= BLOCKED_ABOVE_MS;
    }

    /** Момент окончания блока из остатка: 0 остаётся 0. */
    public static long deadline(long remainingMs, long nowMs) {
        long left = normalize(remainingMs);
        // 0 serves as the "no deadline" marker, and remaining() treats it that way.
        return left == 0 ? 0 : nowMs + left;
    }

    /** Остаток по дедлайну, не меньше нуля; без дедлайна — 0. */
    public static long remaining(long deadlineMs, long nowMs) {
        return deadlineMs == 0 ? 0 : Math.max(0, deadlineMs - nowMs);
    }
}
