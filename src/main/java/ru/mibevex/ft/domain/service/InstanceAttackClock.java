/*
 * Limits local dungeon attacks, taking the VIP level from PlayerStatsUpdated events on the bus.
 * acquire grants an attack only when no cancel pause is running and the VIP-based interval has
 * passed since the last grant, and it records that grant. All times come from the nanosecond
 * supplier.
 */
package ru.mibevex.ft.domain.service;

import java.util.function.LongSupplier;

import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;

/** Локальный ограничитель атак в подземелье: интервал 1 с минус 50 мс за уровень VIP; после отмены — пауза 1 с. */
public final class InstanceAttackClock {
    private final LongSupplier nanos;
    private int vip;
    private boolean sent;
    private long sentAt;
    private boolean cancelled;
    private long cancelledAt;
    public InstanceAttackClock(final EventBus bus) { this(bus, System::nanoTime); }
    public InstanceAttackClock(final EventBus bus, final LongSupplier nanos) {
        this.nanos = nanos;
        // Clamping VIP to 0..12 keeps the interval between 1000 ms and 400 ms (1000 - 12 × 50).
        bus.subscribe(PlayerStatsUpdated.class, event -> vip = Math.max(0, Math.min(12, event.stats().vip())));
    }
    public void pauseAfterCancel() { cancelled = true; cancelledAt = nanos.getAsLong(); }
    public boolean canStart() { return canStart(nanos.getAsLong()); }
    /**
     * The cancelled flag is never cleared; after one second it simply stops blocking.
     */
    private boolean canStart(final long now) { return !cancelled || now - cancelledAt >= 1_000_000_000L; }
    public boolean acquire() {
        final long now = nanos.getAsLong();
        final long delay = (1_000L - vip * 50L) * 1_000_000L;
        // The first call passes whenever no pause is active, because sent is still false.
        if (!canStart(now) || sent && now - sentAt < delay) { return false; }
        sent = true; sentAt = now;
        return true;
    }
}
