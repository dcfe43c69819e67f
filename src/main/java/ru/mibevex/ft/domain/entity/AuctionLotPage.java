/*
 * One page of auction listings, together with the player's gold and credit at that moment. The
 * constructors chain: the five-argument form means not special, and the six-argument form means no
 * featured lot (id 0). Both end in the full constructor, which stores every field. The lot list is
 * kept as passed.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

/** Страница лотов аукциона. */
public final class AuctionLotPage {

    /**
     * Stored as passed in by the caller; this class reads nothing from it.
     */
    private final boolean special;
    /**
     * 0 means no featured lot; any other value is matched against AuctionLot.id.
     */
    private final long featuredLotId;
    private final int page;
    private final int totalPages;
    private final int gold;
    private final int credit;
    private final List<AuctionLot> lots;

    public AuctionLotPage(int page, int totalPages, int gold, int credit, List<AuctionLot> lots) {
        this(page, totalPages, gold, credit, lots, false);
    }

    public AuctionLotPage(int page, int totalPages, int gold, int credit, List<AuctionLot> lots,
                          boolean special) {
        this(page, totalPages, gold, credit, lots, special, 0);
    }

    public AuctionLotPage(int page, int totalPages, int gold, int credit, List<AuctionLot> lots,
                          boolean special, long featuredLotId) {
        this.special = special;
        this.featuredLotId = featuredLotId;
        this.page = page;
        this.totalPages = totalPages;
        this.gold = gold;
        this.credit = credit;
        this.lots = lots;
    }

    public int page() { return page; }
    public boolean special() { return special; }
    /** Id лота-витрины; 0 — не задан. */
    public long featuredLotId() { return featuredLotId; }
    public int totalPages() { return totalPages; }
    public int gold() { return gold; }
    public int credit() { return credit; }
    public List<AuctionLot> lots() { return lots; }
}
