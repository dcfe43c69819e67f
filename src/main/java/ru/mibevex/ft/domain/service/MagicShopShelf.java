/*
 * Turns the magic shop's offer list into what the player sees. `allowedTier` maps the player's
 * fame step to a shop rank, and `shelf` keeps offers at or below that rank, highest id first.
 * `pages` and `page` then cut the shelf into 12-cell pages, and `frame` gives each cell's column
 * in a four-column grid. `refusal` reports why buying a chosen offer would fail.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.domain.entity.FameStep;
import ru.mibevex.ft.domain.entity.MagicShopOffer;

public final class MagicShopShelf {
    public static final int CELLS = 12;
    public static final int COLUMNS = 4;

    private MagicShopShelf() {}

    public static int allowedTier(List<FameStep> stairs, int fameId) {
        if (stairs == null) return 0;
        for (FameStep step : stairs) {
            // The first matching step wins. A null list or unknown fame id gives tier 0, so only
            // offers of rank 0 or lower remain.
            if (step != null && step.id() == fameId) return step.skillShop();
        }
        return 0;
    }

    public static List<MagicShopOffer> shelf(List<MagicShopOffer> offers, int allowedTier) {
        List<MagicShopOffer> shelf = new ArrayList<MagicShopOffer>();
        if (offers == null) return shelf;
        for (MagicShopOffer offer : offers) {
            if (offer != null && offer.shopRank() <= allowedTier) shelf.add(offer);
        }
        // Sorted by descending id, so higher ids fill the first cells.
        Collections.sort(shelf, new Comparator<MagicShopOffer>() {
            @Override public int compare(MagicShopOffer a, MagicShopOffer b) {
                return Integer.compare(b.id(), a.id());
            }
        });
        return shelf;
    }

    public static int pages(int offers) {
        // An empty shelf still counts as one page. 25 offers give (25 + 11) / 12 = 3 pages.
        return offers <= CELLS ? 1 : (offers + CELLS - 1) / CELLS;
    }

    public static int clampPage(int page, int pages) {
        if (page < 1) return 1;
        return page > pages ? pages : page;
    }

    public static List<MagicShopOffer> page(List<MagicShopOffer> shelf, int page) {
        List<MagicShopOffer> pageOfOffers = new ArrayList<MagicShopOffer>();
        if (shelf == null || shelf.isEmpty()) return pageOfOffers;
        // The page number is clamped first, so out-of-range requests show the nearest valid page.
        // Page 3 of 25 offers covers index 24 only.
        int from = (clampPage(page, pages(shelf.size())) - 1) * CELLS;
        int to = Math.min(from + CELLS, shelf.size());
        for (int i = from; i < to; i++) pageOfOffers.add(shelf.get(i));
        return pageOfOffers;
    }

    public static int frame(int cell) {
        // Cell 5 gives 5 % 4 + 1 = 2, so frames run 1 to 4 across each row.
        return cell % COLUMNS + 1;
    }

    public enum Refusal { NONE, NO_CRYSTAL, BAG_FULL }

    public static Refusal refusal(MagicShopOffer offer, long crystals, int freeSlots) {
        // A null offer is not refused. The crystal check comes before bag space, so a player short
        // on both sees NO_CRYSTAL.
        if (offer == null) return Refusal.NONE;
        if (crystals < offer.price()) return Refusal.NO_CRYSTAL;
        return freeSlots > 0 ? Refusal.NONE : Refusal.BAG_FULL;
    }
}
