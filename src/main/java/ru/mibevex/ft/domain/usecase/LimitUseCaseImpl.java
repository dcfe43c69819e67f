/*
 * Replaces the held DailyLimits wholesale with each server list and publishes LimitsChanged;
 * limits() returns the latest.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.DailyLimits;
import ru.mibevex.ft.domain.event.LimitsChanged;

/** Holds the latest {@link DailyLimits} and announces each update. */
public final class LimitUseCaseImpl implements LimitUseCase {
    private final EventBus bus;
    /**
     * DailyLimits.empty() is returned until the first onLimits.
     */
    private DailyLimits limits = DailyLimits.empty();

    public LimitUseCaseImpl(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public void onLimits(List<int[]> pairs) {
        // Each call rebuilds from the given pairs without merging into the previous limits.
        limits = new DailyLimits(pairs);
        bus.publish(new LimitsChanged(limits));
    }

    @Override
    public DailyLimits limits() {
        return limits;
    }
}
