package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.AuctionCancelOffer;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.AuctionRelicOffer;

/**
 * Параметры окна создания лота.
 *
 * @see AuctionCreatePanelRequest #5402
 * @see AuctionCreatePanelDecoder #5402
 */
public final class AuctionCreatePanelMessage implements IncomingMessage {
    public int credit;
    public boolean canCreate;
    /**
     * Null until decoded. After decode the lists are non-null and possibly empty.
     */
    public List<AuctionRelicOffer> relics;
    public List<AuctionLot> myLots;
    /** Лоты, доступные для снятия; пусто, если блок не пришёл. */
    public List<AuctionCancelOffer> cancelable;
}
