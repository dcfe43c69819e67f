package ru.mibevex.ft.domain.usecase;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FameUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionRowUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.boundary.net.FunctionRowGateway;
import ru.mibevex.ft.domain.entity.FunctionCell;
import ru.mibevex.ft.domain.service.FunctionRow;

/**
 * Assembles the main-screen function row from three triggers and owns the two
 * one-tap claim actions. The underlying state stays in {@link FameUseCase},
 * {@link LimitUseCase}, {@link ArenaUseCase} and {@link FunctionUseCase}.
 *
 * <ul>
 *   <li>Magic level-up — lit while a fame rank-up is available and module
 *       {@link #FAME_MODULE} is open.</li>
 *   <li>Day wages — lit while the limits say the wage is due for the current
 *       fame rank.</li>
 *   <li>Arena reward — lit while a rank prize is pending and module
 *       {@link #ARENA_MODULE} is open.</li>
 * </ul>
 */
public final class FunctionRowUseCaseImpl implements FunctionRowUseCase {

    /** Feature number gating the magic level-up icon. */
    static final int FAME_MODULE = 3;

    /** Feature number gating the arena rank reward. */
    static final int ARENA_MODULE = 17;

    private final FameUseCase fame;
    private final LimitUseCase limits;
    private final ArenaUseCase arena;
    private final FunctionUseCase functions;
    private final FunctionRowGateway gateway;
    /**
     * One row instance lives across calls; only the lit set is rebuilt each time.
     */
    private final FunctionRow row = new FunctionRow();

    public FunctionRowUseCaseImpl(FameUseCase fame, LimitUseCase limits,
                                  ArenaUseCase arena, FunctionUseCase functions,
                                  FunctionRowGateway gateway) {
        this.fame = fame;
        this.limits = limits;
        this.arena = arena;
        this.functions = functions;
        this.gateway = gateway;
    }

    @Override
    public List<FunctionCell> cells() {
        // Starts empty on every call, so a trigger that has gone off drops out of the row.
        Set<FunctionCell> lit = EnumSet.noneOf(FunctionCell.class);
        if (FunctionRow.rankUpDue(fame.state().canLevelUp(),
                functions.moduleOpen(FAME_MODULE))) {
            lit.add(FunctionCell.MAGIC_UP_LEVEL);
        }
        if (wagesDue()) {
            lit.add(FunctionCell.DAY_WAGES);
        }
        // arenaRewardPlace folds in the feature gate, so a pending prize on a
        // not-yet-unlocked arena doesn't light the row.
        if (arenaRewardPlace() > 0) {
            lit.add(FunctionCell.SPORTS_REWARD);
        }
        row.update(lit);
        return row.cells();
    }

    @Override
    public boolean wagesDue() {
        // Depends on both the limits and the current fame rank, so a rank change alone can flip
        // it.
        return FunctionRow.wagesDue(limits.limits(), fame.state().fameId());
    }

    @Override
    public boolean claimWages() {
        // Checked again here so a stale tap sends nothing and just reports false.
        if (!wagesDue()) {
            return false;
        }
        gateway.sendFameWages();
        return true;
    }

    @Override
    public int arenaRewardPlace() {
        // Only a pending prize on an unlocked arena counts; otherwise 0.
        int place = arena.state().rankReward();
        // A place of 0 or below, or a closed module, both yield 0; callers test only for a value
        // above 0.
        return FunctionRow.arenaRewardDue(place, functions.moduleOpen(ARENA_MODULE))
                ? place : 0;
    }

    @Override
    public boolean claimArenaReward() {
        // Uses the gated place, so a prize on a locked arena never sends a claim.
        if (arenaRewardPlace() <= 0) {
            return false;
        }
        gateway.sendArenaRankReward();
        return true;
    }
}
