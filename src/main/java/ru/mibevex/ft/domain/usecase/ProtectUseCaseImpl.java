/*
 * Keeps the latest Protect state from the server, the player's gold and one pending finish-fight
 * request. finishFight records the round count when it sends. onInfo treats a later state with a
 * higher count as confirmation and publishes ProtectSkipConfirmed after ProtectChanged. The
 * pending mark is dropped when the run disappears, is left, or its count falls below the mark.
 * start and check ask ProtectPlan with the current time, but only start sends a wave. board builds
 * display data for a level from the instance and stage tables.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.ProtectUseCase;
import ru.mibevex.ft.boundary.net.ProtectGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.ProtectBoard;
import ru.mibevex.ft.domain.entity.ProtectReward;
import ru.mibevex.ft.domain.entity.ProtectStage;
import ru.mibevex.ft.domain.entity.ProtectState;
import ru.mibevex.ft.domain.event.ProtectChanged;
import ru.mibevex.ft.domain.event.ProtectSkipConfirmed;
import ru.mibevex.ft.domain.service.ProtectPlan;

/** Guard and dispatch rules for Protect commands. */
public final class ProtectUseCaseImpl implements ProtectUseCase {

    /**
     * canAffordFinish needs at least this much gold from the last stats.
     */
    private static final int FINISH_GOLD = 50;

    private final ProtectGateway gateway;
    private final List<InstanceInfo> instances;
    private final List<ProtectStage> stages;
    private final EventBus bus;

    private ProtectState state = ProtectState.NONE;
    private int gold;
    /**
     * -1 means no finish is pending; otherwise this is the round count at the moment the finish
     * was sent.
     */
    private int pendingFinishCount = -1;
    private boolean shown;

    public ProtectUseCaseImpl(ProtectGateway gateway,
                              List<InstanceInfo> instances,
                              List<ProtectStage> stages,
                              EventBus bus) {
        this.gateway = gateway;
        this.instances = instances;
        this.stages = stages;
        this.bus = bus;
    }

    @Override
    public void onInfo(ProtectState next) {
        // True only when both the old and the new state are present and the count rose, e.g. from
        // 3 to 4; coming from NONE is never an advance.
        boolean roundAdvanced = state.present() && next.present() && next.count() > state.count();
        // Example: with the mark at 4, a present, not-left state with count 5 confirms; count 4
        // keeps waiting.
        boolean finishConfirmed = pendingFinishCount >= 0
                && next.present()
                && !next.left()
                && next.count() > pendingFinishCount;
        if (finishConfirmed
                || !next.present()
                || next.left()
                || next.count() < pendingFinishCount) {
            pendingFinishCount = -1;
        }
        // Assigned before publishing so listeners that read state() see the new value.
        state = next;
        bus.publish(new ProtectChanged(next, roundAdvanced));
        if (finishConfirmed) {
            bus.publish(new ProtectSkipConfirmed());
        }
    }

    @Override
    public void open() {
        shown = true;
    }

    @Override
    public void close() {
        shown = false;
        // Also drops a pending finish, so a later count rise no longer confirms it.
        battleClosed();
    }

    @Override
    public boolean shown() {
        return shown;
    }

    @Override
    public ProtectPlan.StartStep start(int level) {
        InstanceInfo wave = ProtectPlan.instance(instances, level);
        ProtectPlan.StartStep step = ProtectPlan.start(
                wave, state, System.currentTimeMillis());
        if (step == ProtectPlan.StartStep.START) {
            // Clears any pending finish before asking for the next wave.
            battleClosed();
            gateway.sendNextWave();
        }
        return step;
    }

    @Override
    public ProtectPlan.StartStep check(int level) {
        // Same decision as start, without clearing the finish or sending anything.
        return ProtectPlan.start(
                ProtectPlan.instance(instances, level),
                state,
                System.currentTimeMillis());
    }

    @Override
    public void fightClosed() {
        battleClosed();
        // After a fight, the next wave is requested only while the run is active, unfinished and
        // not at a round edge.
        if (state.present() && !state.left() && !state.complete() && !state.atRoundEdge()) {
            gateway.sendNextWave();
        }
    }

    @Override
    public void onPlayerStats(PlayerStats stats) {
        // Null stats count as 0 gold, so a finish cannot be afforded.
        gold = stats == null ? 0 : stats.gold();
    }

    @Override
    public boolean canAffordFinish() {
        return gold >= FINISH_GOLD;
    }

    @Override
    public boolean finishFight() {
        // Only one finish can be pending; refusals return false and send nothing.
        if (!canAffordFinish()
                || pendingFinishCount >= 0
                || !state.present()
                || state.left()
                || state.complete()) {
            return false;
        }
        pendingFinishCount = state.count();
        gateway.sendFinishFight();
        return true;
    }

    @Override
    public void battleClosed() {
        pendingFinishCount = -1;
    }

    @Override
    public ProtectState state() {
        return state;
    }

    @Override
    public ProtectBoard board(int level) {
        InstanceInfo wave = ProtectPlan.instance(instances, level);
        // An unknown level gives a board with the current state but no stage, no silver and empty
        // rewards.
        if (wave == null) {
            return new ProtectBoard(
                    state, ProtectStage.NONE, 0, ProtectReward.NONE, ProtectReward.NONE);
        }
        ProtectStage stage = ProtectPlan.stage(stages, wave.classLv());
        int silver = wave.silver();
        return new ProtectBoard(
                state,
                stage,
                silver,
                ProtectPlan.earned(stage, silver, state.count()),
                ProtectPlan.nextRound(stage, silver, state.count()));
    }
}
