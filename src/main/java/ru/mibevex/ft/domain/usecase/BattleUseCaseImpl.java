package ru.mibevex.ft.domain.usecase;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.IntSupplier;

import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.net.BattleGateway;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.event.BattleClosed;
import ru.mibevex.ft.domain.event.BattleContinued;
import ru.mibevex.ft.domain.event.BattleFinished;
import ru.mibevex.ft.domain.event.BattleReplayed;
import ru.mibevex.ft.domain.event.BattleStarted;
import ru.mibevex.ft.domain.event.EnemyInfoClosed;
import ru.mibevex.ft.domain.event.EnemyInfoShown;
import ru.mibevex.ft.domain.service.InstanceAttackClock;

/** See {@link BattleUseCase}. */
public final class BattleUseCaseImpl implements BattleUseCase {

    /**
     * Marks that no enemy info is shown and no story instance is pending.
     */
    private static final int NO_INSTANCE = -1;
    /** Upper bound on how long a finished battle's loot may be held. See {@link RewardHold}. */
    public static final float HOLD_LIMIT_SECONDS = 600f;
    private final RewardHold rewards;
    /** New battles recorded while one is being watched — see {@link #onBattleLog}. */
    private final Deque<BattleLog> queued = new ArrayDeque<>();
    /** One ticket per entry of {@link #queued}, in the same order. */
    private final Deque<RewardHold.Ticket> queuedHolds = new ArrayDeque<>();
    /** The held ticket of the battle being watched before it is closed. */
    private RewardHold.Ticket held = RewardHold.Ticket.NONE;
    private final BattleGateway gateway;
    private final EventBus bus;
    private final GameDataRepository gameData;
    private final IntSupplier cleared;
    private final InstanceAttackClock attackClock;

    /** Instance whose stories apply to the next started battle, or -1. */
    private int storyInstance = NO_INSTANCE;
    /** Before/after IDs of the battle currently playing (consumed after close). */
    private int storyBefore;
    private int storyAfter;
    private int pendingBefore;
    private int pendingAfter;

    public BattleUseCaseImpl(BattleGateway gateway, EventBus bus) {
        // No repository: every instance counts as cleared, so no stories are looked up.
        this(gateway, bus, null, () -> Integer.MAX_VALUE);
    }

    public BattleUseCaseImpl(BattleGateway gateway, EventBus bus, GameDataRepository gameData,
                             IntSupplier cleared) {
        this(gateway, bus, gameData, cleared, RewardHold.NONE);
    }

    public BattleUseCaseImpl(BattleGateway gateway, EventBus bus, GameDataRepository gameData,
                             IntSupplier cleared, RewardHold rewards) {
        this(gateway, bus, gameData, cleared, rewards, new InstanceAttackClock(bus));
    }

    public BattleUseCaseImpl(BattleGateway gateway, EventBus bus, GameDataRepository gameData,
                             IntSupplier cleared, RewardHold rewards, InstanceAttackClock attackClock) {
        this.gateway = gateway;
        this.bus = bus;
        this.gameData = gameData;
        this.cleared = cleared;
        this.rewards = rewards;
        this.attackClock = attackClock;
    }

    @Override public void showEnemyInfo(int instanceId) {
        // Enemy info cannot be opened while a battle is being watched.
        if (battle != null) return;
        shown = instanceId;
        bus.publish(new EnemyInfoShown(instanceId));
    }

    @Override public void closeEnemyInfo() {
        if (shown == NO_INSTANCE) return;
        shown = NO_INSTANCE;
        bus.publish(new EnemyInfoClosed());
    }

    @Override public void startBattle() {
        if (shown == NO_INSTANCE) return;
        // When the attack clock refuses, nothing is sent and the enemy info stays shown.
        if (!attackClock.acquire()) return;
        int instance = shown;
        // Must run while shown still holds the instance, before closeEnemyInfo resets it.
        rememberStories(instance);
        // Once attack has been sent, the enemy info prompt is stale even if the opening fails.
        closeEnemyInfo();
        gateway.sendEnterBattle(instance);
    }

    @Override public void startTowerBattle(int instanceId) {
        if (battle != null) return;
        // No story lookup is done here, so a tower battle only gets stories if a pending story
        // instance happens to match.
        if (!attackClock.acquire()) return;
        // The shown enemy info is left untouched.
        gateway.sendEnterBattle(instanceId);
    }

    // ---- watching ----

    @Override public void display(int mode) {
        // Changing the mode does not affect battles that are already queued.
        display = mode;
    }

    @Override public void onBattleLog(BattleLog newBattle) {
        // Returns before a hold is taken, so skipped battles never hold rewards.
        if (display == 2) {
            // Skip-all mode: the battle is not shown.
            return;
        }
        if (newBattle == null) return;
        // Hold this battle's rewards until it has been closed.
        RewardHold.Ticket mine = rewards.hold(HOLD_LIMIT_SECONDS);
        if (battle != null) {
            // Watching one already: queue it, in arrival order.
            queued.addLast(newBattle);
            queuedHolds.addLast(mine);
            return;
        }
        held = mine;
        start(newBattle);
    }

    @Override public boolean continueBattle(BattleLog expected, BattleLog next) {
        // Compared by identity, and the expected battle must be the one currently shown.
        if (expected == null || next == null || battle != expected || expected == next) {
            return false;
        }
        battle = next;
        // A continued battle carries no stories.
        storyBefore = 0;
        storyAfter = 0;
        bus.publish(new BattleContinued(next));
        return true;
    }

    @Override public void onBattlePlayed() {
        if (battle == null) return;
        if (display == 1) {
            // Close at once instead of showing the result card and waiting for Continue.
            closeBattle();
            return;
        }
        bus.publish(new BattleFinished(battle));
    }

    @Override public void closeBattle() {
        if (battle == null) return;
        battle = null;
        // The battle is off screen for good: release its loot hold.
        RewardHold.Ticket done = held;
        held = RewardHold.Ticket.NONE;
        done.release();

        bus.publish(new BattleClosed());
        // Close first, then start the next queued battle with its own hold.
        if (battle == null && !queued.isEmpty()) {
            // Tickets and logs are popped together to keep them paired.
            held = queuedHolds.removeFirst();
            start(queued.removeFirst());
        }
    }

    /** Decide before the battle starts whether this instance owns stories. */
    private void rememberStories(int instance) {
        storyInstance = NO_INSTANCE;
        // Any instance at or below the cleared one is a replay. With the default cleared value
        // this always returns, so the null repository is never read.
        if (cleared.getAsInt() >= instance) return;    // a replay's story has already been seen
        int before = gameData.instanceStoryBefore(instance);
        int after = gameData.instanceStoryAfter(instance);
        // Zero means no story on either side.
        if (before == 0 && after == 0) return;
        storyInstance = instance;
        pendingBefore = before;
        pendingAfter = after;
    }

    private void start(BattleLog log) {
        battle = log;
        storyBefore = 0;
        storyAfter = 0;
        // Stories apply only if the battle that starts is the attacked instance. They are consumed
        // once.
        if (storyInstance != NO_INSTANCE && log.instanceId() == storyInstance) {
            storyBefore = pendingBefore;
            storyAfter = pendingAfter;
            storyInstance = NO_INSTANCE;
        }
        bus.publish(new BattleStarted(log));
    }

    @Override public void replayBattle() {
        if (battle == null) return;
        bus.publish(new BattleReplayed());
    }

    // ---- read state ----

    private int shown = NO_INSTANCE;
    private BattleLog battle;
    /** 0 shows each battle, 1 skips the result card, 2 skips battles entirely. */
    private int display = 0;


    @Override public int shownInstance() {
        return shown;
    }

    @Override public BattleLog battle() {
        return battle;
    }

    @Override public int queuedBattles() {
        return queued.size();
    }

    @Override public int takeStoryBefore() {
        // Still cleared when no battle is shown.
        int value = battle == null ? 0 : storyBefore;
        storyBefore = 0;    // shown once — returning to the screen does not replay the story
        return value;
    }

    @Override public int takeStoryAfter() {
        // The after-story is given only on a win, but it is cleared either way.
        int value = battle != null && battle.win() ? storyAfter : 0;
        storyAfter = 0;
        return value;
    }
}
