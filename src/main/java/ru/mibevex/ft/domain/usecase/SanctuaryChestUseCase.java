/*
 * Tracks the chest snapshot for the current map, walks the player toward a clicked chest and sends
 * a claim once the player is in range. The constructor's event subscriptions reset the snapshot,
 * approach and respawn deadline on map load, connection failure, server connect and actor change.
 * The pending claim is dropped only when the server id or actor id differs from the last one seen.
 * tick drives both the approach, which issues at most one move order per second until the player
 * is within 75 units, and the resending of an unanswered claim every 6000 ms under the same
 * request id. result clears the claim only when its id matches.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.UUID;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.net.SanctuaryChestGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.SelfMoveStarted;
import ru.mibevex.ft.domain.event.ServiceMessage;

/**
 * Sanctuary chest state: snapshots are accepted by map and server time, while a sent claim
 * stays pending until its result, a server switch or an actor change, and is resent after a timeout.
 */
public final class SanctuaryChestUseCase {
    /**
     * Milliseconds since the last send before an unanswered claim is resent, measured with clock.
     */
    private static final long TIMEOUT = 6_000;

    private final SanctuaryChestGateway gateway;
    private final MapRepository maps;
    private final MoveUseCase moves;
    private final LocationCombatUseCase combat;
    private final EventBus bus;
    private final LongSupplier clock;

    private SanctuaryChestState state;
    private Pending pending;
    private LocationKey approaching;
    private long deadline, shard = Long.MIN_VALUE;
    private String actor = "";
    /**
     * lastSnapshot of -1 lets the first snapshot through. nextApproach is the earliest clock time
     * for the next move order.
     */
    private long lastSnapshot = -1, nextApproach;
    /**
     * True only while this class's own onMapClick runs, so the SelfMoveStarted it triggers keeps
     * the approach, while any other move cancels it.
     */
    private boolean orderingApproach;

    public SanctuaryChestUseCase(SanctuaryChestGateway gateway, MapRepository maps,
                                 MoveUseCase moves, LocationCombatUseCase combat, EventBus bus) {
        // The default clock is monotonic milliseconds from nanoTime, so wall-clock changes do not
        // shift deadlines or timeouts.
        this(gateway, maps, moves, combat, bus, () -> System.nanoTime() / 1_000_000L);
    }

    public SanctuaryChestUseCase(SanctuaryChestGateway gateway, MapRepository maps,
                                 MoveUseCase moves, LocationCombatUseCase combat,
                                 EventBus bus, LongSupplier clock) {
        this.gateway = gateway; this.maps = maps; this.moves = moves; this.combat = combat;
        this.bus = bus; this.clock = clock;

        bus.subscribe(MapLoadRequested.class, e -> clear());
        bus.subscribe(ConnectionFailed.class, e -> clear());
        bus.subscribe(SelfMoveStarted.class, e -> { if (!orderingApproach) approaching = null; });
        bus.subscribe(GameServerConnecting.class, e -> {
            clear();
            // clear() runs first in any case. A reconnect to the same server keeps the pending
            // claim so it can still be resent; a different server drops it.
            if (shard != e.server().id()) pending = null;
            shard = e.server().id();
        });
        bus.subscribe(ActorSelected.class, e -> {
            // Re-selecting the same actor keeps everything; a different actor loses both the claim
            // and the snapshot.
            if (!actor.equals(e.actor().id())) { pending = null; clear(); }
            actor = e.actor().id();
        });
    }

    private void clear() {
        // pending is left untouched, so a claim survives a map load or connection failure.
        cancelApproach(); state = null; deadline = 0; lastSnapshot = -1;
    }

    public void snapshot(SanctuaryChestState value) {
        // Snapshots for another map, or older than the last accepted one, are ignored. An equal
        // serverTime replaces the state.
        if (value.mapId != maps.currentMapId() || value.serverTime < lastSnapshot) return;
        state = value; lastSnapshot = value.serverTime;
        // Converts the server-relative respawn into local clock time. For example, respawnAt
        // 10000, serverTime 4000 and clock 50000 give deadline 56000. A respawnAt already past
        // gives the current time, and respawnAt ≤ 0 means no timer.
        deadline = value.respawnAt > 0
                ? clock.getAsLong() + Math.max(0, value.respawnAt - value.serverTime) : 0;
        var target = find(approaching);
        // Stops walking if the targeted chest vanished from the snapshot or left state 1.
        if (approaching != null && (target == null || target.state != 1)) cancelApproach();
    }

    public SanctuaryChestState state() { return state; }

    public SanctuaryChestState.Chest find(LocationKey key) {
        if (key == null || state == null) return null;
        for (var chest : state.chests) if (chest.key.equals(key)) return chest;
        return null;
    }

    public void click(SanctuaryChestState.Chest chest) {
        // Clicks count only on map 32154. An attack is cancelled even when a claim is already
        // pending.
        if (chest == null || maps.currentMapId() != 32154) return;
        combat.cancelAttack(); combat.closeInformation();
        // While a claim is pending, a click only resends it after TIMEOUT and never starts a new
        // approach.
        if (pending != null) {
            if (clock.getAsLong() - pending.sent >= TIMEOUT) send();
            else notice("Ожидаем подтверждение открытия сундука.");
            return;
        }

        var live = find(chest.key);
        if (live == null || !live.visible()) { notice("Этот сундук больше недоступен."); return; }
        // Only state 0 is refused here. Any other state other than 1 reaches approach(), which
        // cancels it.
        if (live.state == 0) { notice("Сундук запечатан. Сначала победите обсидианового голема."); return; }
        // nextApproach of 0 lets approach() issue a move order immediately.
        approaching = live.key; nextApproach = 0; approach();
    }

    public void cancelApproach() {
        // stopWalk is called only when an approach was active, so cancelling without one leaves
        // other movement alone.
        if (approaching != null && moves != null) moves.stopWalk();
        approaching = null;
    }

    private void approach() {
        var chest = find(approaching); var self = maps.self();
        if (chest == null || chest.state != 1 || self == null
                || maps.currentMapId() != 32154) {
            cancelApproach(); return;
        }
        // Computed in long so squaring the offsets cannot overflow int.
        long dx = (long) chest.x - self.x(), dy = (long) chest.y - self.y();
        // Example: dx 60, dy 45 gives 5625, which is within 75², so the claim is created and
        // walking stops before sending.
        if (dx * dx + dy * dy <= 75L * 75L) {
            pending = new Pending(chest.key); cancelApproach(); send();
        } else if (moves != null && clock.getAsLong() >= nextApproach) {
            nextApproach = clock.getAsLong() + 1_000; orderingApproach = true;
            try { moves.onMapClick(chest.x, chest.y); } finally { orderingApproach = false; }
        }
    }

    private void send() {
        // sent is set before the call, so a throwing gateway still waits TIMEOUT before a retry
        // with the same id.
        pending.sent = clock.getAsLong();
        try { gateway.claimSanctuaryChest(pending.id, pending.chest); }
        catch (RuntimeException e) { notice("Открытие не подтверждено. Повторный щелчок проверит тот же запрос."); }
    }

    /**
     * seconds is not used; all timing comes from clock.
     */
    public void tick(float seconds) {
        if (approaching != null) approach();
        if (pending != null && state != null && maps.currentMapId() == 32154
                && clock.getAsLong() - pending.sent >= TIMEOUT) {
            // The notice appears only on the first timeout of a claim; later resends every 6000 ms
            // are silent.
            if (!pending.timeout) notice("Открытие сундука пока не подтверждено. Проверяем тот же запрос.");
            pending.timeout = true; send();
        }
    }

    public void result(String requestId, boolean ok, String message) {
        if (pending == null || !pending.id.equals(requestId)) return;
        pending = null;
        notice(message == null || message.isEmpty()
                ? (ok ? "Сундук открыт." : "Не удалось открыть сундук.") : message);
    }

    public boolean pending() { return pending != null; }
    public boolean approaching() { return approaching != null; }

    public String timer() {
        if (state == null || state.respawnAt <= 0) return "";
        // Rounds up to whole seconds, so 1 ms left shows 00:00:01 and a passed deadline shows
        // 00:00:00.
        long left = (Math.max(0, deadline - clock.getAsLong()) + 999) / 1000;
        return "Возрождение босса: " + two(left / 3600) + ":" + two(left / 60 % 60) + ":" + two(left % 60);
    }

    private static String two(long v) { return (v < 10 ? "0" : "") + v; }
    private void notice(String value) { bus.publish(new ServiceMessage(value)); }

    private static final class Pending {
        /**
         * Each claim gets a random UUID that every resend reuses.
         */
        final String id = UUID.randomUUID().toString();
        final LocationKey chest;
        long sent; boolean timeout;
        Pending(LocationKey chest) { this.chest = chest; }
    }
}
