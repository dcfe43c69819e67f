/*
 * Forwards inn messages to the inn use case: ticket exchange results, the shelf of enabled mages,
 * auction state, entering the card game and each game round. Auction and round messages are packed
 * into domain records first, while the others pass their fields as plain arguments. Nothing is
 * stored between calls.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.InnGameChangeCardMessage;
import ru.mibevex.ft.adapters.net.codec.InnGameInitMessage;
import ru.mibevex.ft.adapters.net.codec.InnRoleUpdateMessage;
import ru.mibevex.ft.adapters.net.codec.InnSuperRoleMessage;
import ru.mibevex.ft.adapters.net.codec.InnTicketExchangeMessage;
import ru.mibevex.ft.boundary.domain.usecase.InnUseCase;
import ru.mibevex.ft.domain.entity.InnAuction;
import ru.mibevex.ft.domain.entity.InnGameRound;

public final class InnHandlers {

    private final InnUseCase inn;

    public InnHandlers(InnUseCase inn) {
        this.inn = inn;
    }

    public void handleTicketExchange(InnTicketExchangeMessage message) {
        inn.onTicketExchange(message.requestId, message.status, message.spent, message.gained);
    }

    public void handleShelf(InnRoleUpdateMessage message) {
        inn.onShelf(message.mageIds, message.enabled);
    }

    public void handleAuction(InnSuperRoleMessage message) {
        // Stamps the auction record with the local wall-clock time at which this handler ran, in
        // milliseconds since the epoch, alongside the message's own timeSeconds value.
        long now = System.currentTimeMillis();
        inn.onAuction(new InnAuction(
                message.roleId, message.highScore, message.timeSeconds, message.myScore,
                message.hasStats, message.intelligence, message.mind, message.dexterity, now
        ));
    }

    public void handleGameEntered(InnGameChangeCardMessage message) {
        inn.onGameEntered(message.step, message.moneyType);
    }

    public void handleRound(InnGameInitMessage message) {
        inn.onRound(new InnGameRound(
                message.step, message.result, message.moneyType, message.count));
    }
}
