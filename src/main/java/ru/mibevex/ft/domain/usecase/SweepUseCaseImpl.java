/*
 * Runs a repeated sweep of one instance. `open` checks that the instance is allowed and the module
 * is unlocked, builds the target text and resets the count; the player then picks either all
 * stamina or a typed count clamped to what stamina affords, and `start` begins the series. Each
 * `tick` sends one battle request when none is pending and the attack clock permits, then waits
 * for `onResult`, which logs the fight and counts down the series or stops it on failure. If a
 * reply does not arrive before the timeout runs out, the series stops. Stamina comes from
 * `PlayerStatsUpdated` events and clear progress from `onProgress`, and each state change
 * publishes `SweepChanged` so views can rebuild from `state()`.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.boundary.net.SweepGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SweepResult;
import ru.mibevex.ft.domain.entity.SweepState;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.ServiceMessage;
import ru.mibevex.ft.domain.event.SweepChanged;
import ru.mibevex.ft.domain.event.SweepClosed;
import ru.mibevex.ft.domain.event.SweepOpened;
import ru.mibevex.ft.domain.event.SweepRefused;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.InstanceAttackClock;
import ru.mibevex.ft.domain.service.SweepPlan;

/**
 * Sweeping an instance in a series of battles.
 * <p>
 * The loop is paced by {@link #tick(float)}: a request goes out only when {@code awaiting=false}
 * and the attack clock allows it. If no reply arrives within the timeout, the series is abandoned.
 */
public final class SweepUseCaseImpl implements SweepUseCase {

    private final SweepGateway gateway;
    private final GameDataRepository gameData;
    private final PartyUseCase party;
    private final FunctionUseCase functions;
    private final BattleUseCase battles;
    private final EventBus bus;
    private final InstanceAttackClock attackClock;

    /**
     * Both stay -1 until `onProgress` reports progress, and are passed unchanged to
     * `SweepPlan.allowed`.
     */
    private int cleared = -1;
    private int eventCleared = -1;
    /**
     * Stamina is kept current by the subscription in the constructor and is 0 before the first
     * stats event, so counts computed earlier are based on zero stamina.
     */
    private int vit;

    /**
     * -1 means no window has been opened; `canStart` requires a non-negative id.
     */
    private int instanceId = -1;
    private String targets = "";

    private boolean running;
    /**
     * `awaiting` blocks further sends, while `awaitingSeries` marks that the pending request
     * belongs to the running series. `cancel` clears only `awaitingSeries`, so a late reply is
     * logged without advancing anything, and `awaiting` stays set until that reply or the timeout.
     */
    private boolean awaiting;
    private boolean awaitingSeries;
    private boolean allStamina;
    /**
     * An empty text means no usable count, and `start` then does nothing.
     */
    private String countText = "";
    private int spend;
    private int remaining;
    private boolean autoSale;
    /**
     * Fight lines are numbered from 1. The number rises with every successful result, including
     * replies that arrive outside a running series, and resets only on `start`.
     */
    private int index = 1;
    private final List<String> log = new ArrayList<>();
    /**
     * This value counts down by the tick deltas while a reply is pending.
     */
    private float untilTimeout;

    public SweepUseCaseImpl(SweepGateway gateway, GameDataRepository gameData, PartyUseCase party,
                            FunctionUseCase functions, BattleUseCase battles, EventBus bus) {
        // The default clock shares this use case's event bus.
        this(gateway, gameData, party, functions, battles, bus, new InstanceAttackClock(bus));
    }

    public SweepUseCaseImpl(SweepGateway gateway, GameDataRepository gameData, PartyUseCase party,
                            FunctionUseCase functions, BattleUseCase battles, EventBus bus,
                            InstanceAttackClock attackClock) {
        this.gateway = gateway;
        this.gameData = gameData;
        this.party = party;
        this.functions = functions;
        this.battles = battles;
        this.bus = bus;
        this.attackClock = attackClock;
        // The subscription lasts for the object's lifetime. Stamina is therefore refreshed during
        // a series, which the all-stamina mode uses to recompute what remains.
        this.bus.subscribe(PlayerStatsUpdated.class, event -> vit = event.stats().vit());
    }

    @Override
    public boolean allowed(int instanceId) {
        return SweepPlan.allowed(gameData.instance(instanceId), cleared, eventCleared);
    }

    @Override
    public void open(int instanceId) {
        if (!allowed(instanceId)) {
            return;
        }
        // The sweep module (18) must be unlocked before the window opens.
        if (!functions.moduleOpen(18)) {
            MissionInfo opener = gameData.missionOpeningModule(18);
            bus.publish(new SweepRefused(InnPlan.lockedText(opener == null ? "" : opener.name())));
            return;
        }
        battles.closeEnemyInfo();
        this.instanceId = instanceId;
        InstanceInfo instance = gameData.instance(instanceId);
        // Enemies missing from game data are passed to `SweepPlan` as null names.
        targets = SweepPlan.targets(instance.roster(), id -> {
            EnemyInfo enemy = gameData.enemy(id);
            return enemy == null ? null : enemy.name();
        });
        log.clear();
        // A newly opened window starts with an empty log and the default count for current
        // stamina.
        rest();
        bus.publish(new SweepOpened());
    }

    @Override
    public void close() {
        // Cancelling first stops a running series and pauses the attack clock before the window
        // reports closed.
        cancel();
        bus.publish(new SweepClosed());
    }

    @Override
    public SweepState state() {
        return new SweepState(instanceId, running, allStamina, countText, spend, autoSale, targets, log);
    }

    @Override
    public void chooseAll() {
        if (running) {
            return;
        }
        allStamina = true;
        // The count and the spend are worked out together. For example, if `maxCount` gives 5 and
        // the cost is 6, the text becomes "5" and the spend becomes 30.
        int count = SweepPlan.maxCount(vit, cost());
        countText = String.valueOf(count);
        spend = count * cost();
        changed();
    }

    @Override
    public void chooseCount() {
        if (running) {
            return;
        }
        // Leaving the all-stamina mode restores the default count.
        rest();
        changed();
    }

    @Override
    public void editCount(String text) {
        if (running) {
            return;
        }
        String clamped = SweepPlan.clampCount(text, vit, cost());
        countText = clamped;
        // When clamping leaves the text empty, the spend keeps its previous value.
        if (!clamped.isEmpty()) {
            spend = SweepPlan.count(clamped) * cost();
        }
        changed();
    }

    @Override
    public void toggleAutoSale() {
        autoSale = !autoSale;
        changed();
    }

    @Override
    public boolean canStart() {
        return !running && instanceId >= 0 && attackClock.canStart();
    }

    @Override
    public void start() {
        if (!canStart() || countText.isEmpty()) {
            return;
        }
        // The stamina check runs before the typed count is parsed, so a player with no affordable
        // battles gets this message even if the count is valid.
        if (SweepPlan.maxCount(vit, cost()) == 0) {
            bus.publish(new SweepRefused("Недостаточно выносливости"));
            return;
        }
        int count = SweepPlan.count(countText);
        if (count == 0) {
            bus.publish(new SweepRefused("Выберите действительный номер"));
            return;
        }
        remaining = count;
        index = 1;
        running = true;
        log.clear();
        // The first request may not go out if the clock refuses it; `tick` then retries it on a
        // later frame.
        send();
        changed();
    }

    @Override
    public void cancel() {
        if (running) {
            // The clock pauses only when a series was actually running, not when the window is
            // merely closed.
            attackClock.pauseAfterCancel();
        }
        running = false;
        awaitingSeries = false;
        rest();
        changed();
    }

    @Override
    public void onProgress(int normal, int event) {
        cleared = normal;
        eventCleared = event;
    }

    @Override
    public void onResult(SweepResult result) {
        if (result == null) {
            return;
        }
        // Only the reply to this series' own request advances or stops the series;
        // any other result is just logged.
        boolean current = awaiting && awaitingSeries;
        // The pending flags are cleared before branching, so any reply, current or not, frees the
        // loop to send again.
        awaiting = false;
        awaitingSeries = false;
        if (!result.ok()) {
            log.add(SweepPlan.stopLine(result.code()));
            if (running && current) {
                stop();
            }
            changed();
            return;
        }
        log.add(SweepPlan.fightLine(index, result, this::partnerName, this::itemName));
        index++;
        if (running && current) {
            // In all-stamina mode the remainder is recomputed from fresh stamina instead of being
            // decremented. A fixed count of 3 goes 2, 1, 0, and the series stops at 0.
            remaining = allStamina ? SweepPlan.maxCount(vit, cost()) : remaining - 1;
            if (remaining < 1) {
                stop();
            }
        }
        changed();
    }

    @Override
    public void tick(float deltaSeconds) {
        if (awaiting) {
            untilTimeout -= deltaSeconds;
            if (untilTimeout <= 0) {
                awaiting = false;
                awaitingSeries = false;
                if (running) {
                    log.add(SweepPlan.noReplyLine());
                    bus.publish(new ServiceMessage(SweepPlan.noReplyLine()));
                    stop();
                    changed();
                }
            }
            // Returning here means no new request is sent while one is still pending.
            return;
        }
        if (running) {
            send();
        }
    }

    private void send() {
        // When the clock refuses, nothing changes and the next tick tries again.
        if (awaiting || !attackClock.acquire()) {
            return;
        }
        awaiting = true;
        // Marks the pending reply as belonging to this series.
        awaitingSeries = true;
        untilTimeout = 10.0F;
        gateway.sendSweepBattle(instanceId, autoSale);
    }

    private void stop() {
        running = false;
        // Unlike `cancel`, a normal stop does not pause the attack clock.
        rest();
    }

    private void rest() {
        allStamina = false;
        int count = SweepPlan.defaultCount(vit, cost());
        countText = String.valueOf(count);
        spend = count * cost();
    }

    private int cost() {
        // The cost is read from game data on each call, not cached.
        return gameData.instanceVitCost();
    }

    private String partnerName(int roleId) {
        Partner partner = party.partner(roleId);
        return partner == null ? null : partner.name();
    }

    private String itemName(int itemId) {
        ItemConfig item = gameData.item(itemId);
        return item == null ? null : item.name();
    }

    private void changed() {
        bus.publish(new SweepChanged());
    }

}
