/*
 * Keeps the last wheel state reported by the server, a free-spin countdown and a capped list of
 * notices. Spin requests become gateway sends only after WheelPlan reports no refusal. Each single
 * spin first takes a reward-hold ticket so that reward frames arriving during the spin can be
 * delayed. The ticket is released when the spin stops, when a state with itemId 0 arrives, or when
 * any state arrives during a series. A series sends repeated paid spins, counting owed down on
 * each send through seriesNext.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.WheelUseCase;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.boundary.net.WheelGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.WheelState;
import ru.mibevex.ft.domain.event.WheelNoticed;
import ru.mibevex.ft.domain.event.WheelOpened;
import ru.mibevex.ft.domain.event.WheelStateChanged;
import ru.mibevex.ft.domain.service.WheelPlan;

public final class WheelUseCaseImpl implements WheelUseCase {

    /**
     * Notices are kept newest first, and beyond this count the oldest are removed.
     */
    private static final int NOTICE_LIMIT = 20;
    /**
     * Length of the reward hold that each single spin requests.
     */
    static final float SPIN_HOLD_SECONDS = 10f;

    private final WheelGateway gateway;
    private final EventBus bus;
    private final RewardHold rewards;

    private WheelState state = WheelState.unknown();
    /**
     * Wall-clock milliseconds at which the free spin becomes available; 0 means there is no
     * countdown.
     */
    private long freeDeadline;
    private final List<String> notices = new ArrayList<>();
    private boolean series;
    /**
     * Number of paid spins still to send in the current series; spinSeries sets it to 10 and each
     * send decrements it first.
     */
    private int owed;
    /**
     * Uses the NONE ticket instead of null so that releaseHeld can call release unconditionally.
     */
    private RewardHold.Ticket held = RewardHold.Ticket.NONE;

    public WheelUseCaseImpl(WheelGateway gateway, EventBus bus,
                            RewardHold rewards) {
        this.gateway = gateway;
        this.bus = bus;
        this.rewards = rewards;
    }

    public WheelUseCaseImpl(WheelGateway gateway, EventBus bus) {
        this(gateway, bus, RewardHold.NONE);
    }

    @Override
    public WheelState state() {
        return state;
    }

    @Override
    public long freeMillisLeft() {
        if (freeDeadline == 0) {
            return 0;
        }
        // Clamped at zero: a deadline 1000 ms in the past gives 0, not -1000.
        long left = freeDeadline - now();
        return left < 0 ? 0 : left;
    }

    @Override
    public List<String> notices() {
        return Collections.unmodifiableList(notices);
    }

    @Override
    public void open() {
        bus.publish(new WheelOpened());
        gateway.sendWheelState();
    }

    @Override
    public void onState(long actTime, int count, int happy, int freeSeconds,
                        int itemId) {
        state = new WheelState(actTime, count, happy, freeSeconds, itemId);
        // If freeSeconds is 30 and the state arrives at 5000 ms, the deadline becomes 35000; a
        // value of zero or below clears it. Multiplying by 1000L keeps the product out of int
        // overflow.
        freeDeadline = freeSeconds > 0 ? now() + freeSeconds * 1000L : 0;
        // Captured before series is cleared, so the published event still flags the state
        // answering the last spin of a series.
        boolean reel = series;
        // After the tenth send owed is 0, so the state that answers it ends the series.
        if (series && owed == 0) {
            series = false;
        }
        if (itemId == 0 || reel) {
            releaseHeld();
        }
        bus.publish(new WheelStateChanged(state, reel));
    }

    @Override
    public void onNotice(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        // Newest notice goes at index 0, and listeners receive a copy, so later additions do not
        // change what they were given.
        notices.add(0, message);
        while (notices.size() > NOTICE_LIMIT) {
            notices.remove(notices.size() - 1);
        }
        bus.publish(new WheelNoticed(new ArrayList<>(notices)));
    }

    @Override
    public boolean spinPaid(int gold) {
        if (WheelPlan.paidRefusal(state, gold, false)
                != WheelPlan.Refusal.NONE) {
            return false;
        }
        holdSpin();
        gateway.sendWheelPaid();
        return true;
    }

    @Override
    public boolean spinSeries() {
        if (WheelPlan.seriesRefusal(state, false) != WheelPlan.Refusal.NONE) {
            return false;
        }
        // Series spins take no hold ticket; onState releases any held ticket while a series runs.
        // The first send happens immediately, leaving owed at 9.
        series = true;
        owed = 10;
        sendSeries();
        return true;
    }

    @Override
    public boolean spinFree() {
        if (WheelPlan.freeRefusal(state, freeMillisLeft(), false)
                != WheelPlan.Refusal.NONE) {
            return false;
        }
        holdSpin();
        gateway.sendWheelFree();
        return true;
    }

    @Override
    public boolean spinInner() {
        if (WheelPlan.innerRefusal(state, false)
                != WheelPlan.Refusal.NONE) {
            return false;
        }
        holdSpin();
        gateway.sendWheelInner();
        return true;
    }

    @Override
    public boolean seriesPending() {
        return series && owed > 0;
    }

    @Override
    public void seriesNext() {
        // Does nothing once owed reaches 0 or after stopSeries.
        if (!seriesPending()) {
            return;
        }
        sendSeries();
    }

    @Override
    public void stopSeries() {
        series = false;
        owed = 0;
    }

    @Override
    public void spinStopped() {
        releaseHeld();
    }

    private void holdSpin() {
        // Releases the previous ticket first, so at most one ticket is held at a time.
        releaseHeld();
        held = rewards.hold(SPIN_HOLD_SECONDS);
    }

    private void releaseHeld() {
        // The field is cleared before release is called, so a repeated call only releases NONE.
        RewardHold.Ticket done = held;
        held = RewardHold.Ticket.NONE;
        done.release();
    }

    private void sendSeries() {
        owed--;
        gateway.sendWheelPaid();
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
