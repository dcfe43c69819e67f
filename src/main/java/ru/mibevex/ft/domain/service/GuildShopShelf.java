package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.NpcShopOffer;

/**
 * Гильдейская лавка: товары за серебро и за вклад, сетка 3×3 с постраничным просмотром.
 */
public final class GuildShopShelf {

    public static final int COLUMNS = 3;
    public static final int CELLS = COLUMNS * COLUMNS;

    public static final int SILVER_SHELF = 0;
    public static final int CONTRIBUTION_SHELF = 1_000;

    public static final int MONEY_CONTRIBUTION = 45;

    private GuildShopShelf() {
    }

    public static List<NpcShopOffer> shelf(List<NpcShopOffer> list) {
        // Silver offers come first and contribution offers follow, so paging shows silver items
        // before contribution items.
        List<NpcShopOffer> shelf = NpcShopShelf.shelf(list, SILVER_SHELF);
        shelf.addAll(NpcShopShelf.shelf(list, CONTRIBUTION_SHELF));
        return shelf;
    }

    public static int pages(int offers) {
        // No offers gives 0 pages. Example: 10 offers gives 2 pages of 9.
        return offers <= 0 ? 0 : (offers + CELLS - 1) / CELLS;
    }

    public static List<NpcShopOffer> page(List<NpcShopOffer> shelf, int page) {
        List<NpcShopOffer> slice = new ArrayList<>();
        // A page past the end also comes back empty, because from exceeds to.
        if (shelf == null || page < 1) {
            return slice;
        }
        int from = (page - 1) * CELLS;
        int to = Math.min(from + CELLS, shelf.size());
        for (int i = from; i < to; i++) {
            slice.add(shelf.get(i));
        }
        return slice;
    }

    public static boolean hasPrevious(int page) {
        return page > 1;
    }

    public static boolean hasNext(int page, int pages) {
        return page < pages;
    }

    /**
     * At either edge the page stays the same rather than wrapping.
     */
    public static int next(int page, int pages) {
        return hasNext(page, pages) ? page + 1 : page;
    }

    public static int previous(int page) {
        return hasPrevious(page) ? page - 1 : page;
    }

    public static String counter(int page, int pages) {
        return page + "/" + pages;
    }

    /** Вклад игрока в гильдию; без гильдии — 0. */
    public static int contribute(GuildInfo guild) {
        return guild == null ? 0 : guild.myContribute();
    }

    public static NpcShopShelf.Refusal refusal(NpcShopOffer offer, int gold, long silver) {
        return NpcShopShelf.refusal(offer, gold, silver);
    }
}
