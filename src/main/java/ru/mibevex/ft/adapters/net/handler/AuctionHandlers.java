/*
 * Adapts five auction messages (state, lot list, bid, create panel and shop list) to the auction
 * use case. Four of them wrap their fields into a domain object (AuctionState, AuctionLotPage,
 * AuctionCreatePanel or AuctionShopPage). The bid handler passes the message's lot directly. No
 * field is checked or converted here.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.AuctionBidMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionCreatePanelMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionLotListMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionShopMessage;
import ru.mibevex.ft.adapters.net.codec.AuctionStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.AuctionUseCase;
import ru.mibevex.ft.domain.entity.AuctionCreatePanel;
import ru.mibevex.ft.domain.entity.AuctionLotPage;
import ru.mibevex.ft.domain.entity.AuctionShopPage;
import ru.mibevex.ft.domain.entity.AuctionState;

public final class AuctionHandlers {
    private final AuctionUseCase useCase;

    public AuctionHandlers(AuctionUseCase useCase) {
        this.useCase = useCase;
    }

    public void onState(AuctionStateMessage message) {
        useCase.onState(new AuctionState(message.active, message.endsAt, message.creationClosed));
    }

    public void onLotList(AuctionLotListMessage message) {
        // lots, special and featuredLotId are handed to AuctionLotPage as the message holds them,
        // with no conversion at this layer.
        useCase.onLotPage(new AuctionLotPage(message.page, message.totalPages, message.gold, message.credit,
                message.lots, message.special, message.featuredLotId));
    }

    public void onBid(AuctionBidMessage message) {
        // Only the lot from the bid reply is forwarded; no other field of the message is read.
        useCase.onBidResult(message.lot);
    }

    public void onCreatePanel(AuctionCreatePanelMessage message) {
        useCase.onCreatePanel(new AuctionCreatePanel(message.credit, message.canCreate, message.relics,
                message.myLots, message.cancelable));
    }

    public void onShopList(AuctionShopMessage message) {
        useCase.onShopPage(new AuctionShopPage(message.page, message.totalPages, message.credit,
                message.category, message.items));
    }
}
