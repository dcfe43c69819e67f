package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.ShopBalance;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;
import ru.mibevex.ft.domain.entity.ShopOffer;
import ru.mibevex.ft.domain.entity.ShopSpecial;

public interface ShopUseCase {
    void open();

    void onCatalog(List<ShopBalance> balances, List<ShopCatalogOffer> catalog, long remaining);

    void onPlayerStats(PlayerStats stats);

    void onShopUpdate(List<ShopSpecial> specials);

    List<ShopCatalogOffer> catalogPage(int category, int subCategory, int moneyType, int page);

    int catalogPages(int category, int subCategory, int moneyType);

    /**
     * This overload returns a BuyResult, while buy(shopItemId, shopType, count) returns nothing, so
     * only this path reports why nothing was sent.
     */
    BuyResult buy(ShopCatalogOffer offer, int count);

    /** Наибольшее количество, доступное к покупке. */
    int maximumCount(ShopCatalogOffer offer);

    long balance(int moneyType);

    /**
     * The two-argument form passes remaining as 0, so callers without it get 0 rather
     * than a missing value.
     */
    default void onCatalog(List<ShopBalance> balances, List<ShopCatalogOffer> catalog) {
        onCatalog(balances, catalog, 0L);
    }

    void tick(float deltaSeconds);

    List<ShopOffer> offers(int tab, int page);

    int pages(int tab);

    /** Число страниц спецпредложений вкладки. */
    int specialPages(int shopType);

    List<ShopSpecial> specials(int shopType, int page);

    void buy(int shopItemId, int shopType, int count);

    CatalogState catalogState();

    enum BuyResult {
        SENT,
        STALE,
        INVALID_COUNT,
        INSUFFICIENT_FUNDS
    }

    enum CatalogState {
        LOADING,
        READY,
        FAILED
    }
}
