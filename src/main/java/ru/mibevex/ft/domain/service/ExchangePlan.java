package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.StarKeyConfig;

/** Pure rules for exchanging chips, or buying with gold, for star keys, and for paging the list. */
public final class ExchangePlan {

    public static final int OK = 0;
    /** The row is missing or has no price for this way of paying. */
    public static final int NOT_ON_SHELF = 1;
    /** Not enough chips. */
    public static final int NO_CHIPS = 2;
    /** Not enough gold to buy it. */
    public static final int NO_GOLD = 3;
    /** The bag has no free slot. */
    public static final int NO_ROOM = 4;

    private ExchangePlan() { }

    /** Gates an exchange for chips, against the row's own chip price. */
    public static int canExchange(StarKeyConfig key, int chips, int occupied, int capacity) {
        // A chip price of 0 or less means the row is not offered for chips.
        if (key == null || key.chipChangNum() <= 0) return NOT_ON_SHELF;
        if (chips < key.chipChangNum()) return NO_CHIPS;
        // Room is checked last, so a price shortfall is reported over a full bag.
        return room(occupied, capacity);
    }

    /** Gates a gold purchase, against the row's own gold price. */
    public static int canBuy(StarKeyConfig key, long gold, int occupied, int capacity) {
        if (key == null || key.buyPrice() <= 0) return NOT_ON_SHELF;
        if (gold < key.buyPrice()) return NO_GOLD;
        return room(occupied, capacity);
    }

    private static int room(int occupied, int capacity) {
        // Occupied equal to capacity counts as full.
        return occupied >= capacity ? NO_ROOM : OK;
    }

    /** How many pages a list of {@code count} records fills at {@code perPage}. Never zero. */
    public static int pages(int count, int perPage) {
        if (perPage < 1 || count < 1) return 1;
        // 25 records at 10 per page fill 3 pages and 20 fill 2. An empty list still gives one
        // page.
        return count % perPage == 0 ? count / perPage : 1 + count / perPage;
    }

    /** Pulls a page index back into {@code 0..pages-1}. */
    public static int clamp(int page, int pages) {
        if (page < 0) return 0;
        // Expects pages of at least 1, as pages() returns. A page past the end goes to the last.
        return page > pages - 1 ? pages - 1 : page;
    }
}
