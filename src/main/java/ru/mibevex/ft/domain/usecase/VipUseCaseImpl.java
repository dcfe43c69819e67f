/*
 * Tracks whether the VIP window is shown and the award list last pushed from the network. It
 * publishes bus events when the window opens or the list changes. Award claims go to the gateway
 * only after local checks pass, and claim checks against the list last stored by onAwardList.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.VipUseCase;
import ru.mibevex.ft.boundary.net.VipGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.VipAwardsChanged;
import ru.mibevex.ft.domain.event.VipWindowOpened;
import ru.mibevex.ft.domain.service.VipPlan;

public final class VipUseCaseImpl implements VipUseCase {

    private final VipGateway gateway;
    private final EventBus bus;
    private boolean shown;
    /**
     * Starts empty, so awards() returns an empty array rather than null before the first list
     * arrives.
     */
    private int[] awards = new int[0];

    public VipUseCaseImpl(VipGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void open() {
        shown = true;
        bus.publish(new VipWindowOpened());
    }

    @Override
    public void close() {
        shown = false;
    }

    @Override
    public boolean shown() {
        return shown;
    }

    @Override
    public void claim(int level) {
        // Levels outside 1..12 are dropped silently; for example, claim(0) or claim(13) sends
        // nothing.
        if (level < 1 || level > 12) {
            return;
        }
        if (!VipPlan.giftReady(level, awards)) {
            return;
        }
        gateway.claimVipAward(level);
    }

    @Override
    public int[] awards() {
        return awards;
    }

    @Override
    public void onAwardList(int[] available) {
        // A null list becomes an empty array, while a non-null array is stored as passed and
        // returned as-is by awards().
        awards = available == null ? new int[0] : available;
        bus.publish(new VipAwardsChanged(awards));
    }
}
