/*
 * Passes the millis value of an offer-board timer message to the bounty use case as the refresh
 * timer, unchanged.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.OfferBoardTimerMessage;
import ru.mibevex.ft.boundary.domain.usecase.BountyUseCase;

public final class OfferBoardTimerHandler {

    private final BountyUseCase bounty;

    public OfferBoardTimerHandler(BountyUseCase bounty) {
        this.bounty = bounty;
    }

    public void handle(OfferBoardTimerMessage message) {
        bounty.onRefreshTimer(message.millis);
    }
}
