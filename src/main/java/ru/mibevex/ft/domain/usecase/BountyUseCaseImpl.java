/*
 * Keeps the offer board refresh countdown: onRefreshTimer turns a relative millisecond value into
 * an absolute deadline and publishes BountyTimerChanged, timerKnown and remainingMillis read that
 * deadline back, and refresh and finishNow pass straight to the gateway.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.BountyUseCase;
import ru.mibevex.ft.boundary.net.BountyGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.BountyTimerChanged;

public final class BountyUseCaseImpl implements BountyUseCase {
    private final BountyGateway gateway;
    private final EventBus bus;
    /**
     * Zero means no timer yet; values below 1 ms are ignored, so it stays zero until a valid
     * refresh arrives.
     */
    private long deadline;

    public BountyUseCaseImpl(BountyGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void onRefreshTimer(int millis) {
        if (millis < 1) {
            return;
        }
        deadline = System.currentTimeMillis() + millis;
        bus.publish(new BountyTimerChanged(millis));
    }

    @Override
    public boolean timerKnown() {
        return deadline != 0;
    }

    @Override
    public long remainingMillis() {
        if (deadline == 0) {
            return 0;
        }
        long left = deadline - System.currentTimeMillis();
        // A deadline already passed reads as 0, never negative.
        return Math.max(0, left);
    }

    @Override
    public void refresh() {
        gateway.sendRefreshOfferBoard();
    }

    @Override
    public void finishNow(int missionId) {
        gateway.sendFinishMissionByCash(missionId);
    }
}
