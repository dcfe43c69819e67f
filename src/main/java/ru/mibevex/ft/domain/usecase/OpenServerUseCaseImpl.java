/*
 * Holds state for three panels: level race, fight rank and recharge gift. Server callbacks update
 * that state, and claims are sent only when it allows them. Opening a panel sets its shown flag
 * and publishes the current state. Updates publish change events only while that panel is shown,
 * and closing a panel clears its flag.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;
import ru.mibevex.ft.boundary.net.OpenServerGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FightRankState;
import ru.mibevex.ft.domain.entity.LevelRaceState;
import ru.mibevex.ft.domain.entity.RechargeGiftState;
import ru.mibevex.ft.domain.event.FightRankChanged;
import ru.mibevex.ft.domain.event.FightRankOpened;
import ru.mibevex.ft.domain.event.LevelRaceChanged;
import ru.mibevex.ft.domain.event.LevelRaceOpened;
import ru.mibevex.ft.domain.event.OpenServerOpened;
import ru.mibevex.ft.domain.event.RechargeGiftChanged;
import ru.mibevex.ft.domain.event.RechargeGiftOpened;

public final class OpenServerUseCaseImpl implements OpenServerUseCase {
    private final OpenServerGateway gateway;
    private final EventBus bus;
    private LevelRaceState level = LevelRaceState.NONE;
    private FightRankState fight = FightRankState.NONE;
    private RechargeGiftState recharge = RechargeGiftState.NONE;
    /**
     * These flags decide whether state updates are pushed to listeners; they never block a claim.
     */
    private boolean levelShown, fightShown, rechargeShown;

    public OpenServerUseCaseImpl(OpenServerGateway gateway, EventBus bus) { this.gateway = gateway; this.bus = bus; }

    @Override public void open() { bus.publish(new OpenServerOpened()); }
    @Override public void closeHub() { }
    @Override public void openLevelRace() { levelShown = true; bus.publish(new LevelRaceOpened(level)); }
    @Override public void openFightRank() { fightShown = true; bus.publish(new FightRankOpened(fight)); }
    @Override public void openRecharge() { rechargeShown = true; bus.publish(new RechargeGiftOpened(recharge)); }
    @Override public void closeLevelRace() { levelShown = false; }
    @Override public void closeFightRank() { fightShown = false; }
    @Override public void closeRecharge() { rechargeShown = false; }

    /**
     * Only the level that the state reports as claimable is sent, and a canClaim of zero or below
     * rejects every request.
     */
    @Override public void claimLevelRace(int level) { if (level > 0 && level == this.level.canClaim()) gateway.sendLevelRaceClaim(level); }
    @Override public void claimFightRank(int level) {
        // Level 6 depends only on mainReady and is never compared with canClaim.
        if (level == 6) { if (fight.mainReady()) gateway.sendFightRankClaim(level); return; }
        if (level > 0 && level == fight.canClaim()) gateway.sendFightRankClaim(level);
    }
    /**
     * RechargeGiftState.ready decides whether this gold tier may be claimed.
     */
    @Override public void claimRecharge(int gold) { if (recharge.ready(gold)) gateway.sendRechargeClaim(gold); }

    @Override public void onLevelRaceState(LevelRaceState state) { level = state; if (levelShown) bus.publish(new LevelRaceChanged(level)); }
    @Override public void onFightRankState(FightRankState state) { fight = state; if (fightShown) bus.publish(new FightRankChanged(fight)); }
    /**
     * Rewards are replaced but the known total gold is kept, so the reward and total callbacks can
     * arrive in either order.
     */
    @Override public void onRechargeState(int[] rewards) { recharge = new RechargeGiftState(rewards, recharge.totalGold()); if (rechargeShown) bus.publish(new RechargeGiftChanged(recharge)); }
    /**
     * An unchanged total returns early, so repeated reports publish no event.
     */
    @Override public void onTotalGold(long total) { if (total == recharge.totalGold()) return; recharge = recharge.withTotalGold(total); if (rechargeShown) bus.publish(new RechargeGiftChanged(recharge)); }

    @Override public LevelRaceState levelRace() { return level; }
    @Override public FightRankState fightRank() { return fight; }
    @Override public RechargeGiftState recharge() { return recharge; }
}
