/*
 * Auction requests cover paged lot lists with sort, direction and item filter, bids, lot creation
 * and cancellation, and a paged shop by category; lots use long ids. Only a quantity of 1 reaches
 * the three-argument sendCreateLot.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия аукционного дома. */
public interface AuctionGateway {
    void sendLotList(int page, int sort, boolean ascending, int filterItemId);

    void sendBid(long lotId, int expectedPrice, int increment);

    void sendCreatePanel();

    void sendShopList(int page, int category);

    void sendShopBuy(int slotId, int category);

    void sendSpecialLotList(int page, int sort, boolean ascending, int filterItemId);

    void sendCancelLot(long lotId);

    /** Выставление лота. */
    void sendCreateLot(int bagIndex, int itemId, int startPrice);

    /** Поддерживается только количество 1. */
    default void sendCreateLot(int bagIndex, int itemId, int startPrice, int quantity) {
        // A quantity of 0 or 5 throws here, so the call is never forwarded.
        if (quantity != 1) {
            throw new IllegalArgumentException("Количество не поддерживается");
        }
        sendCreateLot(bagIndex, itemId, startPrice);
    }
}
