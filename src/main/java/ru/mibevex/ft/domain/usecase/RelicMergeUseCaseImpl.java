package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.RelicMergeUseCase;
import ru.mibevex.ft.boundary.net.RelicMergeGateway;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.RelicMergeResult;
import ru.mibevex.ft.domain.event.RelicMergeResolved;
import ru.mibevex.ft.domain.event.RelicMergeTimedOut;

/**
 * Single-flight relic merge with a timeout watchdog.
 *
 * <p>A result that rolled an item takes a {@link RewardHold} ticket for a bounded
 * reveal window; the ticket is released on {@link #revealed()} or by the hold
 * itself when the window lapses.
 */
public final class RelicMergeUseCaseImpl implements RelicMergeUseCase {

    private final RelicMergeGateway gateway;
    private final EventBus bus;
    private final RewardHold rewards;

    private boolean awaiting;
    private float untilTimeout;
    private RewardHold.Ticket held = RewardHold.Ticket.NONE;

    /** With no reward port wired, the hold is inert. */
    public RelicMergeUseCaseImpl(RelicMergeGateway gateway, EventBus bus) {
        this(gateway, bus, RewardHold.NONE);
    }

    public RelicMergeUseCaseImpl(RelicMergeGateway gateway, EventBus bus, RewardHold rewards) {
        this.gateway = gateway;
        this.bus = bus;
        this.rewards = rewards;
    }

    @Override
    public boolean merge(int itemId, int mode) {
        // Only one merge may be in flight. A second call returns false and sends nothing.
        if (awaiting) {
            return false;
        }
        awaiting = true;
        // The watchdog allows 6 seconds; tick counts this down by the frame delta.
        untilTimeout = 6f;
        gateway.sendRelicMerge(itemId, mode);
        return true;
    }

    @Override
    public boolean awaiting() {
        return awaiting;
    }

    @Override
    public void onResult(RelicMergeResult result) {
        // A result that arrives after a timeout is ignored, because awaiting has already been
        // cleared.
        if (result == null || !awaiting) {
            return;
        }
        awaiting = false;
        if (result.rolled()) {
            // Releasing first keeps at most one ticket held at a time.
            revealed(); // release any earlier hold before taking a new one
            held = rewards.hold(SPIN_HOLD_SECONDS);
        }
        bus.publish(new RelicMergeResolved(result));
    }

    @Override
    public void revealed() {
        // The field is swapped to NONE before release, so repeated or re-entrant calls release a
        // ticket at most once.
        RewardHold.Ticket done = held;
        held = RewardHold.Ticket.NONE;
        done.release();
    }

    @Override
    public void tick(float delta) {
        if (!awaiting) {
            return;
        }
        untilTimeout -= delta;
        if (untilTimeout > 0f) {
            return;
        }
        // Clearing awaiting on timeout allows a new merge. A late reply to the old merge is then
        // dropped.
        awaiting = false;
        bus.publish(new RelicMergeTimedOut());
    }

    /** Longest reward reveal window, in seconds. */
    static final float SPIN_HOLD_SECONDS = 10f;
}
