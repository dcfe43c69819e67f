/*
 * Runs the sail window. It keeps the raw status from the last reply together with a copy moved to
 * the current server time. onStatus records when the reply arrived. tick and buyTicket call
 * refreshClock, which always rebuilds the moved copy from the raw reply, so shifts do not add up.
 * Rule setters check their input locally and publish SailRefused with a code instead of sending. A
 * departure remembers its target map so only the matching reply is reported. The constructor
 * subscribes to reconnect and map-entry events to clear that target.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SailUseCase;
import ru.mibevex.ft.boundary.net.SailGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.SailStatus;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.SailRefused;
import ru.mibevex.ft.domain.event.SailStateChanged;
import ru.mibevex.ft.domain.event.SailWindowOpened;

/**
 * Sail lifecycle and action dispatch.
 *
 * <p>Tracks the open state and status, requests a fresh state on open and every
 * 30 seconds, advances the daily-rule clock from the last received status,
 * forwards each action to the gateway, and turns non-zero reply statuses into
 * {@link SailRefused}.
 */
public final class SailUseCaseImpl implements SailUseCase {

    public static final int MODE_BUY = 1;
    public static final int MODE_DISCOUNT = 3;
    public static final int MODE_PRICE = 2;
    public static final int MODE_SALE_LIMIT = 4;
    /**
     * Marks no departure as pending and is compared against destination map ids.
     */
    private static final int NO_PENDING = -1;

    private final SailGateway gateway;
    private final EventBus bus;
    private final GlobalMapUseCase globalMap;
    /**
     * Millisecond ticks; the default derives them from System.nanoTime, which does not jump with
     * wall-clock changes.
     */
    private final LongSupplier ticks;

    private boolean shown;
    private SailStatus status;
    /**
     * Raw status as received; status holds this moved to the current server time.
     */
    private SailStatus receivedStatus;
    private long receivedAt;
    /**
     * Daily-rule phase of the last published status; refreshClock republishes only when it
     * changes.
     */
    private int clockPhase;
    private float untilRefresh;
    // The map a departure was requested for; replies for other maps are ignored.
    private int pendingDepart = NO_PENDING;

    public SailUseCaseImpl(SailGateway gateway, EventBus bus, GlobalMapUseCase globalMap,
                           LongSupplier ticks) {
        this.gateway = gateway;
        this.bus = bus;
        this.globalMap = globalMap;
        this.ticks = ticks;
        // A reconnect drops the pending departure and both statuses; entering a map drops only the
        // departure.
        bus.subscribe(GameServerConnecting.class, event -> {
            pendingDepart = NO_PENDING;
            status = null;
            receivedStatus = null;
        });
        bus.subscribe(MapEntered.class, event -> pendingDepart = NO_PENDING);
    }

    public SailUseCaseImpl(SailGateway gateway, EventBus bus, GlobalMapUseCase globalMap) {
        this(gateway, bus, globalMap, () -> System.nanoTime() / 1_000_000L);
    }

    @Override
    public void open() {
        // Both statuses are cleared, so nothing old is shown before the fresh reply arrives.
        status = null;
        receivedStatus = null;
        shown = true;
        untilRefresh = 30f;
        globalMap.cancelDeparture();
        bus.publish(new SailWindowOpened());
        globalMap.requestAccess();
        gateway.sendSailState();
    }

    @Override
    public void close() {
        shown = false;
        status = null;
        receivedStatus = null;
    }

    @Override
    public boolean shown() {
        return shown;
    }

    @Override
    public void onStatus(SailStatus next) {
        if (!shown) {
            return;
        }
        receivedStatus = next;
        receivedAt = ticks.getAsLong();
        // Phase and moved status both use the server time in the reply, so refreshClock measures
        // changes from this point.
        clockPhase = next.dailyRules() == null ? 0 : next.dailyRules().phase(next.dailyRules().serverNow);
        status = next.dailyRules() == null ? next : next.atTime(next.dailyRules().serverNow);
        bus.publish(new SailStateChanged(status));
    }

    @Override
    public void tick(float delta) {
        if (!shown) {
            return;
        }
        // A phase change has already requested fresh state and reset the timer, so the periodic
        // countdown is skipped this tick.
        if (refreshClock()) {
            return;
        }
        untilRefresh -= delta;
        if (untilRefresh > 0f) {
            return;
        }
        // Carry the overshoot into the next interval; restart if far behind.
        untilRefresh += 30f;
        if (untilRefresh <= 0f) {
            untilRefresh = 30f;
        }
        gateway.sendSailState();
    }

    @Override
    public void contribute(int place, int row, long amount) {
        // Amounts of zero or less are dropped without a refusal event.
        if (!shown || amount <= 0) {
            return;
        }
        gateway.sendSailContribute(place, row, amount);
    }

    @Override
    public void buyTicket(int guildId) {
        // Bring the daily-rule phase up to date before checking the purchase.
        refreshClock();
        if (!shown || status == null || !status.canBuyTicket(guildId)) {
            return;
        }
        gateway.sendSailTickets(MODE_BUY, guildId, 0L);
    }

    @Override
    public void setTicketPrice(long copper) {
        if (!shown) return;
        // The accepted price is 1 to 3_000_000 copper inclusive. This range is checked before
        // permission, so a bad price is refused even without permission.
        if (copper <= 0 || copper > 3_000_000L) {
            bus.publish(new SailRefused(9));
            return;
        }
        if (!canSetRule(false)) {
            return;
        }
        gateway.sendSailTickets(MODE_PRICE, 0, copper);
    }

    @Override
    public void setMemberDiscount(int percent) {
        // Discount and sale limit check permission first and the range second, the reverse of the
        // price order.
        if (!shown || !canSetRule(true)) return;
        if (percent < 0 || percent > 100) {
            bus.publish(new SailRefused(17));
            return;
        }
        gateway.sendSailTickets(MODE_DISCOUNT, 0, percent);
    }

    @Override
    public void setSaleLimit(int limit) {
        if (!shown || !canSetRule(true)) return;
        // canSetRule has already required a non-null status. The bounds run from 0 to saleLimitMax
        // inclusive.
        if (limit < 0 || limit > status.saleLimitMax()) {
            bus.publish(new SailRefused(18));
            return;
        }
        gateway.sendSailTickets(MODE_SALE_LIMIT, 0, limit);
    }

    private boolean canSetRule(boolean requiresPattern) {
        // Refuses with one code when there is no status or price setting is not allowed, and with
        // another when a rule needs daily rules that the status lacks.
        if (status == null || !status.canSetPrice()) {
            bus.publish(new SailRefused(8));
            return false;
        }
        if (requiresPattern && status.dailyRules() == null) {
            bus.publish(new SailRefused(14));
            return false;
        }
        return true;
    }

    /**
     * Advances the server clock by the time elapsed since the last status; when the
     * daily-rule phase changes, republishes the status and requests a fresh one.
     */
    private boolean refreshClock() {
        if (!shown || receivedStatus == null || receivedStatus.dailyRules() == null) {
            return false;
        }
        // Negative tick differences become 0, and integer division drops part seconds, e.g. 2_500
        // ms adds 2 s.
        long elapsed = Math.max(0, ticks.getAsLong() - receivedAt) / 1_000L;
        long serverNow = receivedStatus.dailyRules().serverNow + elapsed;
        int phase = receivedStatus.dailyRules().phase(serverNow);
        // Within the same phase nothing is published, so status keeps the copy made at the last
        // phase change or reply.
        if (phase == clockPhase) {
            return false;
        }
        clockPhase = phase;
        status = receivedStatus.atTime(serverNow);
        bus.publish(new SailStateChanged(status));
        untilRefresh = 30f;
        gateway.sendSailState();
        return true;
    }

    @Override
    public void depart(int targetMapId) {
        // Departure needs an active departure on the global map and an allowed target; otherwise
        // it is ignored and any earlier pending target stays.
        if (!globalMap.departing()) {
            return;
        }
        if (!globalMap.canDepartTo(targetMapId)) {
            return;
        }
        // Recorded before sending so the reply can be matched against it.
        pendingDepart = targetMapId;
        gateway.sendSailDepart(targetMapId);
    }

    @Override
    public void onActionReply(int errorCode, int subAction, long aux) {
        if (!shown) {
            return;
        }
        if (errorCode != 0) {
            bus.publish(new SailRefused(errorCode));
        }
    }

    @Override
    public void onDepartReply(int errorCode, int destination) {
        // Replies when nothing is pending, or for another map, are ignored. Unlike action replies,
        // these are handled even while the window is closed.
        if (pendingDepart == NO_PENDING || pendingDepart != destination) {
            return;
        }
        pendingDepart = NO_PENDING;
        if (errorCode != 0) {
            bus.publish(new SailRefused(errorCode));
        }
    }
}
