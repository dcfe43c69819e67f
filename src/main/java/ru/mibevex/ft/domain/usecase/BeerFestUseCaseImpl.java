/*
 * Runs the beer-fest spin panel: requests go out through the gateway, and server answers arrive
 * through onState and onSpin, which update the cached state and publish events on the bus. A spin
 * is allowed only while the state is active and no earlier spin is awaiting. spin sets awaiting; a
 * failed answer clears it, and a successful one keeps it set until reelStopped. While the panel is
 * shown, a successful spin takes a reward hold for REEL_HOLD_SECONDS, which open, close,
 * reelStopped or the next successful spin releases.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.BeerFestUseCase;
import ru.mibevex.ft.boundary.net.BeerFestGateway;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.BeerFestSpin;
import ru.mibevex.ft.domain.entity.BeerFestState;
import ru.mibevex.ft.domain.event.BeerFestSpun;
import ru.mibevex.ft.domain.event.BeerFestStateChanged;

public final class BeerFestUseCaseImpl implements BeerFestUseCase {

    /** How long reward display is held after a successful spin while the panel is shown. */
    static final float REEL_HOLD_SECONDS = 10f;

    private final BeerFestGateway gateway;
    private final EventBus bus;
    private final RewardHold rewards;
    private BeerFestState state = BeerFestState.NONE;
    private BeerFestSpin lastSpin;

    /**
     * True from a sent spin until a failed answer, or until reelStopped after a successful one.
     */
    private boolean awaiting;
    /**
     * Set by open and cleared by close; a reward hold is taken only while this is true.
     */
    private boolean shown;
    /** The reward hold taken for the current spin, released when the reel stops or the panel changes. */
    private RewardHold.Ticket held = RewardHold.Ticket.NONE;

    public BeerFestUseCaseImpl(BeerFestGateway gateway, EventBus bus, RewardHold rewards) {
        this.gateway = gateway;
        this.bus = bus;
        this.rewards = rewards;
    }

    /** Convenience constructor without a reward hold. */
    public BeerFestUseCaseImpl(BeerFestGateway gateway, EventBus bus) {
        this(gateway, bus, RewardHold.NONE);
    }

    @Override
    public BeerFestState state() {
        return state;
    }

    @Override
    public BeerFestSpin lastSpin() {
        return lastSpin;
    }

    @Override
    public boolean awaiting() {
        return awaiting;
    }

    @Override
    public boolean canSpin() {
        return state.active() && !awaiting;
    }

    @Override
    public void open() {
        awaiting = false;
        shown = true;
        // Reopening drops any hold left from an earlier spin before the state is requested again.
        releaseHeld();
        gateway.sendBeerFestState();
    }

    @Override
    public void close() {
        awaiting = false;
        shown = false;
        releaseHeld();
    }

    /* ---- spin ---- */
    @Override
    public boolean spin(int mode) {
        if (!canSpin()) {
            return false;
        }
        awaiting = true;
        gateway.sendBeerFestSpin(mode);
        return true;
    }

    @Override
    public void reelStopped() {
        awaiting = false;
        releaseHeld();
    }

    /* ---- server signals ---- */

    @Override
    public void onState(BeerFestState next) {
        state = next;
        bus.publish(new BeerFestStateChanged(next));
    }

    @Override
    public void onSpin(BeerFestSpin spin) {
        lastSpin = spin;
        state = state.withSpin(spin);
        // A successful spin keeps the panel busy while the reel animates, so canSpin stays false
        // until reelStopped.
        awaiting = spin.ok();
        if (spin.ok() && shown) {
            // Releases the previous ticket first so that two quick successful spins never leave
            // two holds open.
            releaseHeld();
            held = rewards.hold(REEL_HOLD_SECONDS);
        }
        bus.publish(new BeerFestSpun(spin, state));
    }

    private void releaseHeld() {
        // The field is reset before release is called, so a repeated call releases Ticket.NONE
        // rather than the same ticket twice.
        RewardHold.Ticket done = held;
        held = RewardHold.Ticket.NONE;
        done.release();
    }
}
