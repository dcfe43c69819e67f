/*
 * One page of auction shop slots with paging info (page and totalPages), the player's credit and
 * the category being shown. It is a plain holder, and the slot list is stored as given.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

/** Страница магазина аукциона. */
public final class AuctionShopPage {

    private final int page;
    private final int totalPages;
    private final int credit;
    /**
     * Category code from the caller, returned unchanged.
     */
    private final int category;
    private final List<AuctionShopSlot> items;

    public AuctionShopPage(int page, int totalPages, int credit, int category,
                           List<AuctionShopSlot> items) {
        this.page = page;
        this.totalPages = totalPages;
        this.credit = credit;
        this.category = category;
        this.items = items;
    }

    public int page() { return page; }
    public int totalPages() { return totalPages; }
    public int credit() { return credit; }
    public int category() { return category; }
    public List<AuctionShopSlot> items() { return items; }
}
