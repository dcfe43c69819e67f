/*
 * Holds the data for the lot-creation screen: the player's credit, whether creating is allowed,
 * the items eligible for listing, the player's own lots and the lots that can still be withdrawn.
 * The constructor stores the lists by reference.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

/** Панель создания лота. */
public final class AuctionCreatePanel {

    private final int credit;
    private final boolean canCreate;
    private final List<AuctionRelicOffer> relics;
    private final List<AuctionLot> myLots;
    private final List<AuctionCancelOffer> cancelable;

    public AuctionCreatePanel(int credit, boolean canCreate, List<AuctionRelicOffer> relics,
                              List<AuctionLot> myLots, List<AuctionCancelOffer> cancelable) {
        this.credit = credit;
        this.canCreate = canCreate;
        this.relics = relics;
        this.myLots = myLots;
        this.cancelable = cancelable;
    }

    public int credit() { return credit; }
    public boolean canCreate() { return canCreate; }
    public List<AuctionRelicOffer> relics() { return relics; }
    public List<AuctionLot> myLots() { return myLots; }
    public List<AuctionCancelOffer> cancelable() { return cancelable; }

    /** До какого времени лот снимается — 0 если его нет в списке «можно снять». */
    public long cancelUntil(long lotId) {
        // Linear scan in which the first matching lot id wins when ids repeat. A lot that is not
        // in the list gives 0, and cancelable must not be null.
        for (int i = 0; i < cancelable.size(); i++) {
            AuctionCancelOffer o = cancelable.get(i);
            if (o.lotId() == lotId) return o.until();
        }
        return 0;
    }
}
