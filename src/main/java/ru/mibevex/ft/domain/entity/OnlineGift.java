package ru.mibevex.ft.domain.entity;

/**
 * Активная награда за онлайн: giftId и оставшаяся задержка.
 * giftId == NONE означает, что все онлайн-награды завершены.
 */
public final class OnlineGift {

    /** Нет активной награды. */
    public static final int NONE = -1;

    private final int giftId;
    private final int delayMs;
    /** Абсолютный момент готовности по шкале System.currentTimeMillis(). */
    private final long deadlineMs;

    public OnlineGift(final int giftId, final int delayMs) {
        // The deadline is fixed from the clock at construction, and a negative delay counts as
        // zero.
        this(giftId, delayMs, System.currentTimeMillis() + Math.max(0, delayMs));
    }

    public OnlineGift(final int giftId, final int delayMs, final long deadlineMs) {
        this.giftId = giftId;
        // A negative delay is stored as 0, so ready() holds at once.
        this.delayMs = Math.max(0, delayMs);
        this.deadlineMs = deadlineMs;
    }

    public int giftId() {
        return giftId;
    }

    /** Миллисекунды до выдачи; 0 значит, что награду можно забрать сразу. */
    public int delayMs() {
        return delayMs;
    }

    /** Абсолютная отметка готовности награды. */
    public long deadlineMs() {
        return deadlineMs;
    }

    public boolean finished() {
        return giftId == NONE;
    }

    /** Задержка уже истекла. */
    public boolean ready() {
        return !finished() && delayMs <= 0;
    }

    /** Награду можно забрать, если она готова или наступил срок. */
    public boolean claimable(final long nowMs) {
        // A finished gift is never claimable. A pending one becomes claimable once nowMs reaches
        // deadlineMs, because delayMs is never lowered.
        return !finished() && (ready() || nowMs >= deadlineMs);
    }
}
