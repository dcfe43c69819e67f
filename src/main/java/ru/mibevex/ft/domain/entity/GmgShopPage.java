/*
 * Immutable page of shop offers with the page number, the highest page and a credits balance; the
 * offer list is copied and made read-only, and a null list becomes empty.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgShopPage {

    public static final int CELLS = 9;

    private final int page;
    private final int maxPage;
    private final long credits;
    private final List<GmgShopOffer> offers;

    /**
     * Empty default: page 0 of 0, zero credits and no offers.
     */
    public GmgShopPage() {
        this(0, 0, 0L, Collections.<GmgShopOffer>emptyList());
    }

    public GmgShopPage(int page, int maxPage, long credits, List<GmgShopOffer> offers) {
        this.page = page;
        this.maxPage = maxPage;
        this.credits = credits;
        this.offers = offers == null ? Collections.<GmgShopOffer>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgShopOffer>(offers));
    }

    public int page() { return page; }
    public int maxPage() { return maxPage; }

    public long credits() { return credits; }

    public List<GmgShopOffer> offers() { return offers; }

    /** Offer with the given shop item id, or null. */
    public GmgShopOffer offer(int shopItemId) {
        // Linear search in list order; if two offers share a shop item id, the first one is
        // returned.
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).shopItemId() == shopItemId) {
                return offers.get(i);
            }
        }
        return null;
    }
}
