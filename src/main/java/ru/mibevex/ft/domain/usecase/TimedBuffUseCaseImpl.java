/*
 * Stores the timed buffs pushed by the server as absolute expiry times on an injected millisecond
 * clock, and publishes TimedBuffsChanged after each push. Each push replaces the whole list, and
 * active finds a buff by id that has not yet run out.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.TimedBuffUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.TimedBuff;
import ru.mibevex.ft.domain.event.TimedBuffsChanged;
import ru.mibevex.ft.domain.service.BuffTimer;
import ru.mibevex.ft.domain.service.OnlineGiftClock;

/**
 * Holds the live timed-buff list and republishes it on every server push. The clock
 * is injected.
 */
public final class TimedBuffUseCaseImpl implements TimedBuffUseCase {
    private static final long MILLIS_PER_SECOND = 1000L;
    private final EventBus bus;
    private final OnlineGiftClock.Ticks ticks;
    private List<TimedBuff> buffs = Collections.emptyList();

    public TimedBuffUseCaseImpl(EventBus bus, OnlineGiftClock.Ticks ticks) {
        this.bus = bus;
        this.ticks = ticks;
    }

    public TimedBuffUseCaseImpl(EventBus bus) {
        this(bus, BuffTimer.CLOCK);
    }

    @Override
    public void onBuffs(int[] ids, int[] values, int[] remainSec) {
        var now = ticks.millis();
        // Arrays are paired by index up to the shortest length, and extra entries in longer arrays
        // are dropped.
        var n = Math.min(ids.length, Math.min(values.length, remainSec.length));
        List<TimedBuff> next = new ArrayList<>(n);
        for (var i = 0; i < n; i++) {
            // Remaining seconds become an absolute expiry; at now 10_000 ms with 30 s left, the
            // buff ends at 40_000 ms, and the long multiplier keeps the product from overflowing
            // int.
            next.add(new TimedBuff(ids[i], values[i], now + remainSec[i] * MILLIS_PER_SECOND));
        }
        buffs = Collections.unmodifiableList(next);
        bus.publish(new TimedBuffsChanged());
    }

    @Override
    public List<TimedBuff> buffs() {
        return buffs;
    }

    @Override
    public TimedBuff active(int id) {
        var now = ticks.millis();
        for (TimedBuff b : buffs) {
            // Returns the first unexpired match; expired buffs stay in the list until the next
            // push, and null means none is active.
            if (b.id() == id && b.remainingMs(now) > 0) {
                return b;
            }
        }
        return null;
    }

    @Override
    public long nowMs() {
        return ticks.millis();
    }
}
