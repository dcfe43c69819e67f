/*
 * Converts open-server event messages, namely the level race, the fight ranking and recharge
 * gifts, into state for the open-server use case. The level-race handler also tells the function
 * use case whether the open-server event is running.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.FightActivityMessage;
import ru.mibevex.ft.adapters.net.codec.GiftRechargeMessage;
import ru.mibevex.ft.adapters.net.codec.LevelMadmanMessage;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.OpenServerUseCase;
import ru.mibevex.ft.domain.entity.FightRankState;
import ru.mibevex.ft.domain.entity.LevelRaceState;

public final class OpenServerHandlers {

    private final OpenServerUseCase openServer;
    private final FunctionUseCase functions;

    public OpenServerHandlers(OpenServerUseCase openServer,
                              FunctionUseCase functions) {
        this.openServer = openServer;
        this.functions = functions;
    }

    public void onLevelRace(LevelMadmanMessage message) {
        // A deadline of 1 or more reports the event as open, and 0 or below reports it as closed.
        // Only the level-race message drives this flag; the fight-rank deadline does not.
        functions.onOpenServerEvent(message.deadline >= 1);
        openServer.onLevelRaceState(new LevelRaceState(
                message.level, message.deadline, message.canClaim));
    }

    public void onFightRank(FightActivityMessage message) {
        openServer.onFightRankState(new FightRankState(
                message.rank, message.deadline, message.mainReady, message.canClaim));
    }

    public void onRecharge(GiftRechargeMessage message) {
        openServer.onRechargeState(message.states);
    }
}
