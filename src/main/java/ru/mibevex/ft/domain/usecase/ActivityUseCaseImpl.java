/*
 * Holds the activity snapshot and whether its screen is open. Server updates become the next
 * snapshot and are published together with the entries that changed, and code redemption goes
 * straight to the gateway.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.ActivityUseCase;
import ru.mibevex.ft.boundary.net.ActivityGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActivityEntry;
import ru.mibevex.ft.domain.entity.ActivityState;
import ru.mibevex.ft.domain.event.ActivityChanged;
import ru.mibevex.ft.domain.event.ActivityOpened;

public final class ActivityUseCaseImpl implements ActivityUseCase {

    private final ActivityGateway gateway;
    private final EventBus bus;
    private ActivityState state = new ActivityState();
    private boolean shown;

    public ActivityUseCaseImpl(ActivityGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public ActivityState snapshot() {
        return state; 
    }

    @Override
    public void onSnapshot(List<ActivityEntry> updated) {
        // The event carries both the whole new state and only the updated entries; it is published
        // whether or not the screen is shown.
        state = state.with(updated); 
        bus.publish(new ActivityChanged(state, updated));
    }

    @Override
    public void open() {
        // Opening only sets the flag and publishes; no data is requested here.
        shown = true; 
        bus.publish(new ActivityOpened());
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
    public void redeemCdKey(int actId, String code) {
        // The code is passed on unchecked; the result comes back from the server, not from this
        // call.
        gateway.sendCdKey(actId, code); 
    }
}
