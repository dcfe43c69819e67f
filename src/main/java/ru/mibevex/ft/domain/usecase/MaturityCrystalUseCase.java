/*
 * Drives the maturity crystal flow. A MaturityCrystalRequested event or a call to begin arms
 * targeting for a bag slot. choose then validates a wyvern target and sends one correlated request
 * through the gateway, and onResult clears that request when a result with the matching id
 * arrives. The targeting flag, the pending request and the per-target effect timers are shared
 * state: map loads, connection failures, server connects and actor changes clear targeting and
 * effects, and a change of server or actor also drops the pending request. onEffects turns server
 * times into local deadlines, which activeOnMap and summary read.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.net.BagGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.MaturityCrystalEffects;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.MaturityCrystalRequested;
import ru.mibevex.ft.domain.event.MaturityCrystalTargetingChanged;
import ru.mibevex.ft.domain.event.ServiceMessage;
import ru.mibevex.ft.domain.service.NamaiWyvern;

/** Correlates maturity crystal requests to the original bag slot and target. */
public final class MaturityCrystalUseCase {
    /**
     * Cap on unexpired crystal effects summed over every target on the current map; summary also
     * shows it as the denominator.
     */
    public static final int CAPACITY = 3;
    /**
     * Item id that hasItem requires in the chosen slot of bag 0.
     */
    public static final int ITEM = 12015;

    /**
     * In milliseconds, matching the default clock; a retry opens once this much time has passed
     * since the last send.
     */
    private static final long TIMEOUT = 6_000L;
    /**
     * Keyed by target. Each entry holds local deadlines built by onEffects, and expired deadlines
     * stay until the entry is replaced, removed or cleared.
     */
    private final Map<LocationKey, TimedEffects> effects = new HashMap<>();
    private boolean targeting;
    private int position;
    private Pending pending;
    private boolean timeoutShown;
    /**
     * Starts at Long.MIN_VALUE, so a first connect to a server with any other id drops a pending
     * request.
     */
    private long serverId = Long.MIN_VALUE;
    private String actorId = "";
    private final BagGateway gateway;
    private final BagUseCase bags;
    private final LocationCombatUseCase combat;
    private final MapRepository maps;
    private final EventBus bus;
    private final LongSupplier clock;

    public MaturityCrystalUseCase(BagGateway gateway, BagUseCase bags, LocationCombatUseCase combat,
                                  MapRepository maps, EventBus bus, LongSupplier clock) {
        this.gateway = gateway;
        this.bags = bags;
        this.combat = combat;
        this.maps = maps;
        this.bus = bus;
        this.clock = clock;
        bus.subscribe(MaturityCrystalRequested.class, event -> begin(event.position));
        bus.subscribe(MapLoadRequested.class, event -> { cancel(); effects.clear(); });
        bus.subscribe(ConnectionFailed.class, event -> { cancel(); effects.clear(); });
        bus.subscribe(GameServerConnecting.class, event -> {
            // Reconnecting to the same server id keeps the pending request so its result can still
            // be matched; a different id discards it.
            cancel(); effects.clear(); if (serverId != event.server().id()) pending = null;
            serverId = event.server().id();
        });
        bus.subscribe(ActorSelected.class, event -> {
            // Reselecting the same actor keeps all state; a different actor id discards the
            // pending request, targeting and effects.
            if (!actorId.equals(event.actor().id())) { pending = null; cancel(); effects.clear(); }
            actorId = event.actor().id();
        });
    }

    public MaturityCrystalUseCase(BagGateway gateway, BagUseCase bags, LocationCombatUseCase combat,
                                  MapRepository maps, EventBus bus) {
        // Default clock gives monotonic milliseconds from nanoTime, so changes to wall-clock time
        // do not affect timeouts.
        this(gateway, bags, combat, maps, bus, () -> System.nanoTime() / 1_000_000L);
    }

    public void begin(int slot) {
        // While a request is unconfirmed, no new targeting starts; the call is routed to retry,
        // which resends only after TIMEOUT.
        if (pending != null) { retry(); return; }
        if (!combat.active()) {
            notice("Примените кристалл на локации с виверной Намай.");
            return;
        }
        if (!hasItem(slot)) {
            notice("Кристалла зрелости нет в выбранной ячейке.");
            return;
        }
        position = slot;
        targeting = true;
        combat.cancelAttack();
        combat.closeInformation();
        bus.publish(new MaturityCrystalTargetingChanged());
    }

    private boolean hasItem(int slot) {
        Item item = bags.bag(0).item(slot);
        // Needs an item in bag 0 at this slot with the crystal id and a count above zero.
        return item != null && item.itemId() == ITEM && item.num() > 0;
    }

    public void choose(LocationCombatant target) {
        if (!targeting) return;
        if (target == null || !NamaiWyvern.isWyvern(target.state())) {
            notice("Выберите живую спящую виверну Намай."); return;
        }
        // Target must be alive, out of combat and at moveState 0, which the messages treat as
        // sleeping.
        if (target.state().hp <= 0 || target.combat() || target.state().moveState != 0) {
            notice("Кристалл можно применить только к живой спящей виверне."); return;
        }
        // Maturity is in thousandths, so 1000 means 100%.
        if (target.state().maturityPermille >= 1000) {
            notice("Виверна уже достигла 100% зрелости."); return;
        }
        // With three unexpired effects on the map, a fourth is refused before anything is sent.
        if (activeOnMap() >= CAPACITY) {
            notice("На этой карте уже действуют три кристалла зрелости."); return;
        }
        // Reference comparison: the target must be the very object combat currently holds under
        // this key, so another instance with the same key is rejected.
        if (combat.find(target.key()) != target) { notice("Это поколение виверны больше недоступно."); return; }
        // The slot is checked again because the bag may have changed since begin; if the crystal
        // is gone, targeting ends.
        if (!hasItem(position)) { cancel(); notice("Кристалла зрелости больше нет в выбранной ячейке."); return; }
        // Slot and key are captured once, together with a fresh id; every retry resends these same
        // values.
        pending = new Pending(position, target.key());
        targeting = false;
        send();
    }

    private void send() {
        // Each send or resend stamps the time and re-arms the one-time timeout notice.
        pending.sentAt = clock.getAsLong();
        timeoutShown = false;
        gateway.sendMaturityCrystalUse(pending.id, pending.position, pending.target);
    }

    /** Repeats exactly the previous slot and target, never a recomputed position. */
    public void retry() {
        if (pending == null) return;
        if (!retryAvailable()) { notice("Ожидаем подтверждение применения кристалла."); return; }
        send();
    }

    public void cancel() { targeting = false; }
    public boolean targeting() { return targeting; }
    public boolean pending() { return pending != null; }
    /**
     * Example: sent at 10000 ms, a retry becomes available from 16000 ms.
     */
    public boolean retryAvailable() { return pending != null && clock.getAsLong() - pending.sentAt >= TIMEOUT; }
    public void tick(float delta) {
        // Fires at most once per send, because send and onResult reset timeoutShown.
        if (retryAvailable() && !timeoutShown) {
            timeoutShown = true;
            notice("Применение кристалла пока не подтверждено. Нажмите «Повторить» для проверки того же запроса.");
        }
    }

    public void onResult(String requestId, boolean success, String message, int consumed) {
        // Results with another id, or arriving when nothing is pending, are ignored.
        if (pending == null || !pending.id.equals(requestId)) return;
        pending = null;
        timeoutShown = false;
        // The server's message wins when it is non-empty; otherwise the text is chosen by success.
        notice(message == null || message.isEmpty()
                ? (success ? "Кристалл зрелости применён." : "Кристалл не применён. Предмет сохранён.") : message);
    }

    public void onEffects(MaturityCrystalEffects state) {
        // Effects for any map other than the current one are dropped; an empty list removes the
        // target's entry.
        if (state.mapId != maps.currentMapId()) return;
        if (state.effects.length == 0) effects.remove(state.target);
        else effects.put(state.target, new TimedEffects(state, clock.getAsLong()));
    }

    public int activeOnMap() {
        int count = 0;
        long now = clock.getAsLong();
        // Expired deadlines count as zero but are not removed here.
        for (TimedEffects state : effects.values()) count += state.count(now);
        return count;
    }

    public String summary(LocationKey target) {
        TimedEffects state = effects.get(target);
        long now = clock.getAsLong();
        if (state == null || state.count(now) == 0) return "";
        // Rounds remaining milliseconds up to whole seconds, e.g. 61001 ms gives 62 s, shown as
        // 1:02.
        long seconds = (state.next(now) + 999L) / 1000L;
        // The exact multiplier is shown only while every deadline in the entry is still live;
        // otherwise a generic text is used.
        String multiplier = state.count(now) == state.deadlines.length
                ? "Рост ×" + state.multiplier : "Рост ускорен";
        return multiplier + " · " + state.count(now) + "/" + CAPACITY + " · "
                + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }

    private void notice(String text) { bus.publish(new ServiceMessage(text)); }

    private static final class Pending {
        final String id = UUID.randomUUID().toString();
        final int position; final LocationKey target; long sentAt;
        Pending(int position, LocationKey target) { this.position = position; this.target = target; }
    }

    private static final class TimedEffects {
        final int multiplier;
        final long[] deadlines;
        TimedEffects(MaturityCrystalEffects state, long now) {
            multiplier = state.multiplier;
            deadlines = new long[state.effects.length];
            for (int i = 0; i < deadlines.length; i++) {
                // Remaining server time, clamped at zero, is added to local now, e.g. endsAt
                // 90000, serverTime 30000, now 5000 gives a deadline of 65000.
                deadlines[i] = Math.max(0L, state.effects[i].endsAt - state.serverTime) + now;
            }
        }
        int count(long now) { int result = 0; for (long deadline : deadlines) if (deadline > now) result++; return result; }
        long next(long now) {
            long result = Long.MAX_VALUE;
            for (long deadline : deadlines) if (deadline > now) result = Math.min(result, deadline - now);
            // Returns 0 when no deadline is still in the future.
            return result == Long.MAX_VALUE ? 0L : result;
        }
    }
}
