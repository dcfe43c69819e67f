package ru.mibevex.ft.adapters.net.codec;

import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.AuctionShopSlot;

/**
 * Страница товаров магазина.
 *
 * @see AuctionShopListRequest #5404
 * @see AuctionShopDecoder #5404
 */
public final class AuctionShopMessage implements IncomingMessage {
    public int page;
    public int totalPages;
    public int credit;
    /**
     * Null until decoded.
     */
    public List<AuctionShopSlot> items;
    /** Код категории; 0, если он не пришёл в пакете. */
    public int category;
}
