package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.AuctionLot;

/**
 * Страница аукциона: лоты, номер страницы и число страниц.
 *
 * @see AuctionLotListRequest #5400
 * @see AuctionLotListDecoder #5400
 */
public final class AuctionLotListMessage implements IncomingMessage {
    public int page;
    public int totalPages;
    public int gold;
    public int credit;
    /**
     * Lots appear in wire order.
     */
    public List<AuctionLot> lots;
    /** Ответ пришёл по протоколу 5408. */
    public boolean special;
    /** Особый лот; ноль, если его нет. */
    public long featuredLotId;
}
