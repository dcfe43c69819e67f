package ru.mibevex.ft.boundary.net;

/** Исходящие действия аукционного дома. */
public interface AuctionGateway {
    void sendLotList(int minLevel, int roleState, boolean ownLots, int pageIndex);

    void sendBid(long lotId, int lotLevel, int roleState);

    void sendCreatePanel();

    void sendShopList(int shopId, int typeId);

    void sendShopBuy(int shopId, int actorShopId);

    void sendSpecialLotList(int lotType, int minLevel, boolean craftable, int pageIndex);

    void sendCancelLot(long lotId);

    /** Выставление лота. */
    void sendCreateLot(int bagIndex, int itemId, int startPrice);

    /** Поддерживается только количество 1. */
    default void sendCreateLot(int bagIndex, int itemId, int startPrice, int quantity) {
        // Every quantity except 1 is rejected before anything is sent, so 0, negative and larger
        // counts all throw. Exactly 1 falls through to the three-argument form.
        if (quantity != 1) {
            throw new IllegalArgumentException("Количество не поддерживается");
        }
        sendCreateLot(bagIndex, itemId, startPrice);
    }
}
