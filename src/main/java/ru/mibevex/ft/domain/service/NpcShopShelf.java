package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.NpcShopOffer;

/**
 * NPC shop screen model: picks the offers of the shown shelf, splits them
 * into sell pages and checks the player's money against an offer.
 */
public final class NpcShopShelf {

    /** Base shelf with the ordinary goods (list type 0). */
    public static final int BAG_SHELF = 0;
    /** The cash-shop shelf, open only to a VIP (list type 6). */
    public static final int BAG_SHOP_VIP = 6;
    /** Event shelf (list type 10); it is not handled as a shelf of this model. */
    public static final int EVENT_SHELF = 10;
    /** Money type id for gold. */
    public static final int MONEY_GOLD = 37;
    /** Money type id for silver. */
    public static final int MONEY_SILVER = 38;

    /** Cells on one sell page, laid out in three columns. */
    public static final int COLUMNS = 3;
    /**
     * Twelve cells fill four rows of COLUMNS cells.
     */
    public static final int CELLS = 12;

    private NpcShopShelf() {
    }

    /** The offers of one shelf, or empty when the shop has none. */
    public static List<NpcShopOffer> shelf(List<NpcShopOffer> offers, int bagId) {
        // Always a new list in input order. Null offers are skipped.
        List<NpcShopOffer> slice = new ArrayList<>();
        if (offers == null) return slice;
        for (NpcShopOffer offer : offers) {
            if (offer != null && offer.type() == bagId) slice.add(offer);
        }
        return slice;
    }

    /** Sell pages the shelf spreads over ({@code ceil(count/CELLS)}). */
    public static int pages(int itemCount) {
        // Unlike NoticePages.count, an empty shelf has 0 pages. Thirteen offers give 2 pages.
        return itemCount <= 0 ? 0 : (itemCount + CELLS - 1) / CELLS;
    }

    /** Two or more sell pages show the page buttons. */
    public static boolean pageButtons(int pageCount) {
        return pageCount >= 2;
    }

    /**
     * Page wired to the Nth page button: the buttons count down from the
     * last page, so button 0 points at the last page.
     */
    public static int buttonPage(int buttonIndex, int pageCount) {
        // 1-based like page(). With 3 pages, button 0 opens page 3 and button 2 opens page 1.
        // Button 3 would give page 0, which page() returns empty.
        return pageCount - buttonIndex;
    }

    /**
     * Page slice: the 12 cells of the 1-based page, empty when the page is
     * off-range.
     */
    public static List<NpcShopOffer> page(List<NpcShopOffer> shelf, int page) {
        List<NpcShopOffer> slice = new ArrayList<>();
        if (shelf == null || page < 1) return slice;
        // Page 2 covers indices 12 to 23. A page past the end gives from at or beyond size, so the
        // loop adds nothing.
        final int from = (page - 1) * CELLS;
        final int to = Math.min(from + CELLS, shelf.size());
        for (int index = from; index < to; index++) slice.add(shelf.get(index));
        return slice;
    }

    /** Whether a shelf is handled by this model; the event shelf is not. */
    public static boolean ported(int listType) {
        return listType != EVENT_SHELF;
    }

    /** The cash-shop shelf opens from VIP level six. */
    public static boolean bagShopOpen(int vipLevel) {
        return vipLevel >= 6;
    }

    /** Why a pick is refused a deal; {@code NONE} means it is payable. */
    public enum Refusal {
        NONE,
        NO_GOLD,
        NO_SILVER
    }

    /**
     * The payment check: the player's gold or silver against the offer's
     * price in the offer's currency. The refusal names the currency that
     * comes short, or it is {@code NONE}.
     */
    public static Refusal refusal(NpcShopOffer pick, int playerGold, long playerSilver) {
        // With nothing picked there is nothing to refuse.
        if (pick == null) return Refusal.NONE;
        if (pick.moneyType() == MONEY_GOLD && playerGold < pick.price()) return Refusal.NO_GOLD;
        // Silver is a long, so the price is widened before the comparison.
        if (pick.moneyType() == MONEY_SILVER && playerSilver < (long) pick.price()) return Refusal.NO_SILVER;
        // Money types other than gold and silver are never refused here.
        return Refusal.NONE;
    }
}
