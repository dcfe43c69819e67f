/*
 * Holds the server shop catalog, four tracked currency balances and special offers, and answers
 * paged queries over them. open clears the catalog and requests list type 2. While loading, tick
 * requests list type 1 after one second and marks the load failed after twenty. Once the catalog
 * is ready, tick reopens the shop when the daily-discount window ends. buy(offer, count) checks
 * freshness, count and local balance before sending. offers, pages and buy(id, type, count) use
 * static offers from GameDataRepository instead. onCatalog, onShopUpdate and tick publish
 * ShopChanged; open alone does not.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.ShopUseCase;
import ru.mibevex.ft.boundary.net.ShopGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.ShopBalance;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;
import ru.mibevex.ft.domain.entity.ShopOffer;
import ru.mibevex.ft.domain.entity.ShopSpecial;
import ru.mibevex.ft.domain.event.ShopChanged;

/**
 * Каталог запрашивается списком типа 2; список типа 1 запрашивается через секунду ожидания
 * как запасной источник. Без ответа за 20 секунд загрузка считается неудачной.
 */
public final class ShopUseCaseImpl implements ShopUseCase {
    public static final int OFFERS_PER_PAGE = 9;
    public static final int SPECIALS_PER_PAGE = 3;
    public static final int CATALOG_PAGE_SIZE = 6;
    private static final float TIMEOUT = 20f;
    private static final float LEGACY_DELAY = 1f;

    private final GameDataRepository gameData;
    private final ShopGateway gateway;
    private final EventBus bus;
    /**
     * Milliseconds; wall-clock time by default. discountsExpireAt uses the same units.
     */
    private final LongSupplier clock;
    /**
     * Indexed by currencyIndex, one slot each for money types 37, 43, 48 and 49.
     */
    private final long[] balances = new long[4];
    private List<ShopCatalogOffer> catalog = Collections.emptyList();
    private CatalogState state = CatalogState.LOADING;
    private float waiting; private boolean legacyRequested; private long discountsExpireAt;
    private List<ShopSpecial> specials = Collections.emptyList();

    /**
     * Package-private so a test clock can drive discount expiry.
     */
    ShopUseCaseImpl(GameDataRepository gameData, ShopGateway gateway, EventBus bus, LongSupplier clock) {
        this.gameData = gameData; this.gateway = gateway; this.bus = bus; this.clock = clock;
    }

    public ShopUseCaseImpl(GameDataRepository gameData, ShopGateway gateway, EventBus bus) {
        this(gameData, gateway, bus, System::currentTimeMillis);
    }

    @Override public void open() {
        catalog = Collections.emptyList(); state = CatalogState.LOADING;
        waiting = 0; discountsExpireAt = 0; legacyRequested = false;
        gateway.sendShopList(2);
    }

    @Override public void onCatalog(List<ShopBalance> wallet, List<ShopCatalogOffer> offers, long remaining) {
        // Once a catalog with a positive remaining time is accepted, later catalogs without one
        // are ignored until open resets discountsExpireAt.
        if (remaining <= 0 && discountsExpireAt > 0) return;
        // Example: clock 1000000 plus remaining 3600000 gives expiry 4600000.
        discountsExpireAt = remaining > 0 ? clock.getAsLong() + remaining : 0;
        catalog = Collections.unmodifiableList(new ArrayList<>(offers));
        // All slots are zeroed first, so currencies absent from wallet read 0. Unknown types are
        // skipped and negative amounts clamp to 0.
        for (int i = 0; i < balances.length; i++) balances[i] = 0;
        for (var balance : wallet) {
            int index = currencyIndex(balance.moneyType());
            if (index >= 0) balances[index] = Math.max(0, balance.amount());
        }
        state = CatalogState.READY;
        bus.publish(new ShopChanged());
    }

    @Override public CatalogState catalogState() { return state; }

    @Override public void tick(float seconds) {
        // Reopening clears and re-requests the catalog. ShopChanged is published here because open
        // does not publish.
        if (state == CatalogState.READY && discountsExpireAt > 0 && !dailyDiscountsCurrent()) {
            open(); bus.publish(new ShopChanged());
        }
        if (state != CatalogState.LOADING) return;
        // Negative steps are ignored; the wait counts only ticked time.
        waiting += Math.max(0, seconds);
        if (!legacyRequested && waiting >= LEGACY_DELAY) {
            legacyRequested = true; gateway.sendShopList(1);
        }
        if (state == CatalogState.LOADING && waiting >= TIMEOUT) {
            state = CatalogState.FAILED; bus.publish(new ShopChanged());
        }
    }

    private static int currencyIndex(int type) {
        return switch (type) { case 37 -> 0; case 43 -> 1; case 48 -> 2; case 49 -> 3; default -> -1; };
    }

    @Override public long balance(int moneyType) {
        int index = currencyIndex(moneyType); return index < 0 ? 0 : balances[index];
    }

    @Override public void onPlayerStats(PlayerStats self) {
        // Overwrites the wallet balances. Unsigned conversion makes ints with the high bit set
        // read as large positive amounts.
        balances[0] = Integer.toUnsignedLong(self.gold());
        balances[1] = Integer.toUnsignedLong(self.honor());
        balances[2] = Integer.toUnsignedLong(self.liquan());
        balances[3] = Integer.toUnsignedLong(self.jifen());
    }

    private boolean dailyDiscountsCurrent() {
        return discountsExpireAt > 0 && clock.getAsLong() < discountsExpireAt;
    }

    private List<ShopCatalogOffer> filtered(int category, int subCategory, int moneyType) {
        var result = new ArrayList<ShopCatalogOffer>();
        if (state != CatalogState.READY) return result;
        for (var offer : catalog) {
            // Daily-discount offers appear only in category 7 while their window lasts, whatever
            // the subcategory or money type.
            if (offer.dailyDiscount()) {
                if (category == 7 && dailyDiscountsCurrent()) result.add(offer);
                continue;
            }
            // Category or subcategory 0 matches any, but moneyType must always match.
            if ((category != 0 && offer.categoryId() != category)
                    || (subCategory != 0 && offer.subCategoryId() != subCategory)
                    || offer.moneyType() != moneyType) continue;
            result.add(offer);
        }
        return result;
    }

    @Override public List<ShopCatalogOffer> catalogPage(int category, int subCategory, int moneyType, int page) {
        var all = filtered(category, subCategory, moneyType);
        // Example: 13 matching offers allow pages 0 to 2, and the last page holds one offer.
        if (page < 0 || page > all.size() / CATALOG_PAGE_SIZE) return Collections.emptyList();
        int from = page * CATALOG_PAGE_SIZE;
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + CATALOG_PAGE_SIZE)));
    }

    @Override public int catalogPages(int category, int subCategory, int moneyType) {
        // Ceiling division with a minimum of 1, so 13 offers give 3 pages and 0 offers give 1.
        return Math.max(1, (filtered(category, subCategory, moneyType).size() + CATALOG_PAGE_SIZE - 1)
                / CATALOG_PAGE_SIZE);
    }

    @Override public int maximumCount(ShopCatalogOffer offer) {
        if (offer == null || offer.packNum() < 1 || offer.price() < 1) return 0;
        // Caps count at 999 and keeps count × packNum within int. For example, packNum 3000000
        // allows 715.
        return Math.min(999, Integer.MAX_VALUE / offer.packNum());
    }

    @Override public BuyResult buy(ShopCatalogOffer offer, int count) {
        // STALE covers a catalog that is not ready, an offer absent from the current catalog, a
        // non-zero mode that is not a live daily discount, and an untracked currency.
        if (state != CatalogState.READY || offer == null || !catalog.contains(offer)
                || (offer.mode() != 0 && (!offer.dailyDiscount() || !dailyDiscountsCurrent()))
                || currencyIndex(offer.moneyType()) < 0)
            return BuyResult.STALE;
        if (count < 1 || count > maximumCount(offer)) return BuyResult.INVALID_COUNT;
        // Computed in long so price × 999 cannot overflow.
        long total = (long) offer.price() * count;
        // Compares against local balances only; nothing is deducted here.
        if (balance(offer.moneyType()) < total) return BuyResult.INSUFFICIENT_FUNDS;
        gateway.sendBuyShopItem(offer.shopId(), offer.mode(), offer.shopType(), count);
        return BuyResult.SENT;
    }

    @Override public void onShopUpdate(List<ShopSpecial> offers) {
        specials = offers == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(offers));
        bus.publish(new ShopChanged());
    }

    @Override public List<ShopOffer> offers(int cat, int page) {
        var result = new ArrayList<ShopOffer>();
        for (var o : gameData.shopOffers())
            if (o.cat() == cat && o.subPage() == page + 1) result.add(o);
        return result;
    }

    @Override public int pages(int cat) {
        int result = 0;
        // The page count is the highest subPage seen, and at least 1.
        for (var o : gameData.shopOffers()) if (o.cat() == cat) result = Math.max(result, o.subPage());
        return Math.max(1, result);
    }

    @Override public List<ShopSpecial> specials(int shopType, int page) {
        var result = new ArrayList<ShopSpecial>();
        for (var o : specials)
            if (o.shopType() == shopType && o.subPage() == page + 1 && result.size() < SPECIALS_PER_PAGE)
                result.add(o);
        return result;
    }

    @Override public int specialPages(int shopType) {
        int result = 0;
        for (var o : specials) if (o.shopType() == shopType) result = Math.max(result, o.subPage());
        return Math.max(1, result);
    }

    @Override public void buy(int shopItemId, int shopType, int count) {
        // Only the lower bound of count is checked, and mode is always 0.
        if (count < 1) return;
        gateway.sendBuyShopItem(shopItemId, 0, shopType, count);
    }
}
