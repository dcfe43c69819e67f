/*
 * Client state for the lucky dice game. connected() starts it with a state request. receive()
 * accepts server snapshots, dropping older revisions. request() sends one action at a time with a
 * deadline. tick() expires that deadline, re-reads the state after an unanswered action, and polls
 * once the reset time passes. A non-zero waitUntil marks the single outstanding request; every
 * change publishes LuckyDiceChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.LuckyDiceUseCase;
import ru.mibevex.ft.boundary.net.LuckyDiceGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.LuckyDiceState;
import ru.mibevex.ft.domain.event.LuckyDiceChanged;

/**
 * Клиентская сторона «Счастливых кубиков». Сервер держит авторитетный снимок; клиент лишь
 * отправляет по одному запросу за раз, перечитывает состояние, если ответ не пришёл, и
 * проецирует серверное время из последнего полученного {@code server_now_ms}.
 */
public final class LuckyDiceUseCaseImpl implements LuckyDiceUseCase {
    private static final long ACTION_TIMEOUT_MS = 8_000L;
    private static final long BATTLE_TIMEOUT_MS = 15_000L;
    private static final long RESET_RETRY_MS = 15_000L;

    /**
     * Action codes shared by canAct and request; only the gold roll takes a non-zero parameter.
     */
    private static final int ACTION_FREE = 1;
    private static final int ACTION_GOLD = 2;
    private static final int ACTION_SKIP = 3;
    private static final int ACTION_CLAIM = 4;
    private static final int ACTION_FIGHT = 5;
    /**
     * Pending kinds checked with state.hasPending: a battle enables fighting, a choice enables
     * claiming.
     */
    private static final int PENDING_BATTLE = 2;
    private static final int PENDING_CHOICE = 5;
    /**
     * Rolls and skip are offered only while the position is below 61.
     */
    private static final int FINAL_POSITION = 61;

    private final LuckyDiceGateway gateway;
    private final EventBus bus;
    private final LongSupplier clock;
    private boolean connected;
    private LuckyDiceState state = LuckyDiceState.CLOSED;
    /**
     * Local clock reading when the held snapshot arrived; serverNowMs projects from it.
     */
    private long receivedAt;
    /**
     * 0 means no outstanding request; otherwise it is the local deadline for the reply.
     */
    private long waitUntil;
    /**
     * True only for waits started by request(). When such a wait times out, tick re-reads the
     * state; a timed-out refresh is not repeated.
     */
    private boolean actionWaiting;
    private boolean battleRequested;
    /**
     * Earliest local time for the next reset poll; 0 allows polling at once.
     */
    private long nextResetProbeAt;

    public LuckyDiceUseCaseImpl(LuckyDiceGateway gateway, EventBus bus) {
        this(gateway, bus, System::currentTimeMillis);
    }

    LuckyDiceUseCaseImpl(LuckyDiceGateway gateway, EventBus bus, LongSupplier clock) {
        this.gateway = gateway; this.bus = bus; this.clock = clock;
    }

    /**
     * Only the first call after construction or reset() asks for the state.
     */
    public void connected() { if (!connected) { connected = true; refresh(); } }

    /**
     * Back to CLOSED with all waits dropped; receive ignores snapshots until connected() is called
     * again.
     */
    public void reset() {
        connected = false; state = LuckyDiceState.CLOSED; waitUntil = 0L; actionWaiting = false;
        battleRequested = false; nextResetProbeAt = 0L; changed();
    }

    public void receive(LuckyDiceState next) {
        if (!connected) return;
        // Older revisions are dropped only when both snapshots are enabled. Example: holding
        // enabled revision 7, revision 6 is ignored but revision 7 is accepted again.
        if (next.enabled() && state.enabled() && next.revision() < state.revision()) return;
        // Compared before the state is replaced, so the reset poll restarts only when the reset
        // time actually moved.
        var newReset = next.nextResetMs() != state.nextResetMs();
        state = next; receivedAt = clock.getAsLong();
        // Любой принятый снимок закрывает ожидание.
        waitUntil = 0L; actionWaiting = false;
        // A disabled snapshot or a non-zero result ends any battle request.
        if (!next.enabled() || next.result() != 0) battleRequested = false;
        if (newReset) nextResetProbeAt = 0L;
        changed();
    }

    public void tick() {
        if (waiting() && clock.getAsLong() >= waitUntil) {
            var refresh = actionWaiting;
            waitUntil = 0L; actionWaiting = false; battleRequested = false; changed();
            // Runs after waitUntil is cleared, otherwise refresh() would see waiting() and do
            // nothing.
            if (refresh) refresh();
        }
        // После наступления времени сброса опрашиваем сервер не чаще раза в пятнадцать секунд.
        if (state.enabled() && !waiting() && state.nextResetMs() > 0L
                && clock.getAsLong() >= nextResetProbeAt && serverNowMs() >= state.nextResetMs()) {
            // Example: a reset due at server time 100_000 is first polled when the projection
            // reaches it, then at most once every 15 s until a snapshot moves nextResetMs.
            nextResetProbeAt = clock.getAsLong() + RESET_RETRY_MS;
            refresh();
        }
    }

    @Override public LuckyDiceState state() { return state; }

    @Override public long serverNowMs() {
        // Example: a snapshot with server time 50_000 received at local 1_000 projects 50_400 at
        // local 1_400. A clock stepping backwards adds 0 instead of going back.
        return state.serverNowMs() + Math.max(0L, clock.getAsLong() - receivedAt);
    }

    @Override public boolean waiting() { return waitUntil != 0L; }

    /**
     * Nothing is allowed while disconnected, disabled or waiting; skip is the only move offered
     * during the cooldown.
     */
    @Override public boolean canAct(int action) {
        if (!connected || !state.enabled() || waiting()) return false;
        var cooling = state.cooldownUntilMs() > serverNowMs();
        var battle = state.hasPending(PENDING_BATTLE);
        var canRoll = !cooling && state.position() < FINAL_POSITION;
        return switch (action) {
            case ACTION_FREE -> canRoll && state.freeRemaining() > 0;
            case ACTION_GOLD -> canRoll && state.goldRemaining() > 0;
            case ACTION_SKIP -> cooling && state.position() < FINAL_POSITION;
            case ACTION_CLAIM -> state.hasPending(PENDING_CHOICE);
            case ACTION_FIGHT -> battle;
            default -> false;
        };
    }

    @Override public boolean request(int action, int parameter, int revision) {
        // The caller's revision must match the held snapshot, so an action chosen from an outdated
        // view is refused.
        if (revision != state.revision() || !canAct(action)) return false;
        // Золотой бросок принимает значение 1..6, остальные действия — только 0.
        if (action == ACTION_GOLD ? parameter < 1 || parameter > 6 : parameter != 0) return false;
        battleRequested = action == ACTION_FIGHT;
        actionWaiting = true;
        // A fight gets the 15 s deadline, any other action 8 s.
        waitUntil = clock.getAsLong() + (battleRequested ? BATTLE_TIMEOUT_MS : ACTION_TIMEOUT_MS);
        gateway.sendLuckyDiceAction(action, parameter, revision);
        changed(); return true;
    }

    // Принимается только бой из диапазона 4350..4359 после запроса боя.
    @Override public boolean acceptBattle(int instanceId) {
        if (!battleRequested || instanceId < 4350 || instanceId > 4359) return false;
        // Clearing the flag lets one fight request accept exactly one battle.
        battleRequested = false; return true;
    }

    @Override public void refresh() {
        if (!connected || waiting()) return;
        // Waits under the short deadline; actionWaiting stays false, so if this read goes
        // unanswered tick does not retry it.
        waitUntil = clock.getAsLong() + ACTION_TIMEOUT_MS; gateway.sendLuckyDiceState();
        changed();
    }

    private void changed() { bus.publish(new LuckyDiceChanged()); }
}
