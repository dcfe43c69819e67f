package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.AuctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.net.AuctionGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.AuctionCreatePanel;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.AuctionLotPage;
import ru.mibevex.ft.domain.entity.AuctionRelicOffer;
import ru.mibevex.ft.domain.entity.AuctionShopPage;
import ru.mibevex.ft.domain.entity.AuctionShopSlot;
import ru.mibevex.ft.domain.entity.AuctionState;
import ru.mibevex.ft.domain.event.AuctionCreateChanged;
import ru.mibevex.ft.domain.event.AuctionLotUpdated;
import ru.mibevex.ft.domain.event.AuctionLotsChanged;
import ru.mibevex.ft.domain.event.AuctionRefused;
import ru.mibevex.ft.domain.event.AuctionShopChanged;
import ru.mibevex.ft.domain.event.AuctionStateChanged;
import ru.mibevex.ft.domain.service.OnlineGiftClock;

/**
 * Реализация {@link AuctionUseCase}: хранит контекст запросов лотов и лавки, отправляет команды
 * через {@link AuctionGateway} и публикует изменения в {@link EventBus}.
 *
 * <p>Пока окно открыто на вкладке лотов или особых лотов и аукцион активен, список обновляется
 * каждые {@link #REFRESH_SECONDS} секунд. Переход на вкладку особых лотов или с неё сбрасывает
 * страницу и фильтр.</p>
 */
public final class AuctionUseCaseImpl implements AuctionUseCase {

    /** Автообновление списка лотов каждые 10 секунд. */
    private static final float REFRESH_SECONDS = 10f;

    static final String CANNOT_CREATE = "Сейчас выставлять лоты нельзя";
    static final String NO_RELIC = "Выберите предмет для продажи";
    static final String INVALID_QUANTITY = "Проверьте количество предметов для продажи";
    static final String PRICE_TOO_LOW = "Начальная цена — от 100 золотых";
    static final String LOT_CHANGED = "Лот изменился — проверьте предмет, количество и цену";
    static final String NOT_ENOUGH_CREDIT = "Не хватает кредитов аукциона";

    private final AuctionGateway gateway;
    private final FunctionUseCase functions;
    private final EventBus bus;
    /** Источник текущего времени. */
    private final OnlineGiftClock.Ticks ticks;

    /**
     * Starts as OFF so active() and tick() work before the first onState.
     */
    private AuctionState state = AuctionState.OFF;
    /**
     * Stays null until the first panel arrives; until then placeLot refuses and nothing is
     * cancelable.
     */
    private AuctionCreatePanel createPanel;
    private boolean windowOpen;
    /* Вкладки: 0 — лоты, 1 — разместить, 2 — лавка, 3 — особые лоты. */
    private int tab = 0;

    /*
     * Контекст последнего запроса списка лотов — для авто-обновления и повторных запросов.
     */
    private int lotPage = 1;
    private int lotSort;
    private boolean lotAscending = true;
    private int lotFilter;
    private float sinceRefresh;

    /*
     * Последняя полученная витрина и контекст запроса лавки.
     */
    private AuctionShopPage shopPage;
    private int shopRequestPage = 1;
    private int shopRequestCategory;

    public AuctionUseCaseImpl(AuctionGateway gateway, FunctionUseCase functions, EventBus bus,
                              OnlineGiftClock.Ticks ticks) {
        this.gateway = gateway;
        this.functions = functions;
        this.bus = bus;
        this.ticks = ticks;
    }

    public AuctionUseCaseImpl(AuctionGateway gateway, FunctionUseCase functions, EventBus bus) {
        this(gateway, functions, bus, OnlineGiftClock.Ticks.SYSTEM);
    }

    @Override public void onState(AuctionState state) {
        if (state == null) return;
        this.state = state;
        // Every state update passes the active flag on, even if it has not changed.
        functions.onAuctionEvent(state.active());
        bus.publish(new AuctionStateChanged(state));
    }

    @Override public void onLotPage(AuctionLotPage page) {
        if (page == null) return;
        /* Список другого источника (обычные/особые лоты), чем на текущей вкладке, отбрасываем. */
        if (page.special() != (tab == 3)) return;
        // The page from the response replaces the requested one, so auto-refresh asks for what the
        // server actually returned.
        this.lotPage = page.page();
        bus.publish(new AuctionLotsChanged(page));
    }

    @Override public void onBidResult(AuctionLot lot) {
        if (lot == null) return;
        bus.publish(new AuctionLotUpdated(lot));
    }

    @Override public void onCreatePanel(AuctionCreatePanel panel) {
        if (panel == null) return;
        this.createPanel = panel;
        bus.publish(new AuctionCreateChanged(panel));
    }

    @Override public void onShopPage(AuctionShopPage page) {
        if (page == null) return;
        this.shopPage = page;
        /* Запоминаем страницу и категорию ответа — покупка отправляется с этой категорией. */
        this.shopRequestPage = page.page();
        this.shopRequestCategory = page.category();
        bus.publish(new AuctionShopChanged(page));
    }

    @Override public boolean active() {
        return state.active();
    }

    @Override public AuctionState state() {
        return state;
    }

    @Override
    public void open() {
        windowOpen = true;
        // The timer restarts, so the first auto-refresh comes 10 seconds after opening.
        sinceRefresh = 0f;
        requestTab();
    }

    @Override
    public void close() {
        windowOpen = false;
        sinceRefresh = 0f;
    }

    @Override
    public void selectTab(int tab) {
        /*
         * Обычные и особые лоты — разные источники со своими страницами: при переходе между ними
         * сбрасываем страницу и фильтр.
         */
        if ((this.tab == 3) != (tab == 3)) {
            // Sorting and direction are kept across the switch; only the page and filter are
            // reset.
            lotPage = 1;
            lotFilter = 0;
        }
        this.tab = tab;
        sinceRefresh = 0f;
        requestTab();
    }

    @Override
    public void requestLots(int page, int sort, boolean ascending, int filterItemId) {
        /* Запоминаем контекст для авто-обновления. */
        lotPage = page >= 1 ? page : 1;
        lotSort = sort;
        lotAscending = ascending;
        lotFilter = filterItemId;
        sinceRefresh = 0f;   // ручной запрос перезапускает таймер авто-обновления
        sendLots();
    }

    @Override
    public void bid(AuctionLot lot, int total) {
        if (lot == null || lot.mine() || lot.leading()) return;
        // endsAt is in seconds, so the clock is converted from milliseconds; a lot whose end time
        // has arrived is silently skipped.
        if (lot.endsAt() <= ticks.millis() / 1000L) return;
        // The sum is taken as long so that price plus minIncrement cannot overflow int. Example:
        // price 500 and minIncrement 50 means total must be between 550 and 1000000000.
        if (total > 1000000000
                || total < (long) lot.price() + lot.minIncrement()) return;
        // The gateway gets the current price and the raise on top of it, not the total. A total of
        // 600 on a price of 500 sends 500 and 100.
        gateway.sendBid(lot.id(), lot.price(), total - lot.price());
    }

    @Override
    public void placeLot(AuctionRelicOffer relic, int startPrice) {
        placeLot(relic, 1, startPrice);
    }

    @Override
    public void placeLot(AuctionRelicOffer relic, int quantity, int startPrice) {
        if (relic == null) {
            bus.publish(new AuctionRefused(NO_RELIC));
            return;
        }
        if (createPanel == null || !createPanel.canCreate()) {
            bus.publish(new AuctionRefused(CANNOT_CREATE));
            return;
        }
        if (quantity < 1 || quantity > relic.quantity()) {
            bus.publish(new AuctionRefused(INVALID_QUANTITY));
            return;
        }
        // Taken as long so unit price times quantity cannot overflow int. Example: 150 × 4 = 600.
        long minTotalPrice = (long) relic.minUnitPrice() * quantity;
        if (startPrice < minTotalPrice || startPrice > 1000000000) {
            // The short fixed text fits only the single-item case at 100 per unit. Otherwise the
            // computed total is shown, e.g. "от 600" for 150 × 4.
            bus.publish(new AuctionRefused(relic.minUnitPrice() == 100 && quantity == 1
                    ? PRICE_TOO_LOW
                    : "Начальная цена за весь лот — от " + minTotalPrice + " золотых"));
            return;
        }
        if (!offered(relic, quantity)) {
            /* Предмет не совпадает с тем, что есть в последней полученной панели. */
            bus.publish(new AuctionRefused(LOT_CHANGED));
            return;
        }
        // Without terms the quantity is not sent at all, only the bag slot, item and price.
        if (relic.hasTerms()) {
            gateway.sendCreateLot(relic.bagIndex(), relic.itemId(), startPrice, quantity);
        } else {
            gateway.sendCreateLot(relic.bagIndex(), relic.itemId(), startPrice);
        }
    }

    @Override
    public void cancelLot(AuctionLot lot) {
        // The same check as the UI uses; if it fails, nothing is sent and no refusal is published.
        if (!cancelable(lot)) return;
        gateway.sendCancelLot(lot.id());
    }

    @Override
    public void requestShop(int page, int category) {
        // Pages below 1 are clamped to 1.
        this.shopRequestPage = page >= 1 ? page : 1;
        this.shopRequestCategory = category;
        gateway.sendShopList(shopRequestPage, shopRequestCategory);
    }

    @Override
    public void buy(AuctionShopSlot slot) {
        if (slot == null) return;
        /* Хватит ли кредитов — по последней полученной витрине. */
        if (shopPage == null || shopPage.credit() < slot.price()) {
            bus.publish(new AuctionRefused(NOT_ENOUGH_CREDIT));
            return;
        }
        // The category comes from the last request or response, not from the slot itself.
        gateway.sendShopBuy(slot.slotId(), shopRequestCategory);
    }

    @Override
    public boolean cancelable(AuctionLot lot) {
        if (lot == null || lot.bids() > 0 || createPanel == null) return false;
        // A value of zero or below means the panel gives no cancel deadline for this lot. Example:
        // until = 30 is compared as 30000 ms against the clock.
        long until = createPanel.cancelUntil(lot.id());
        /* Срок отмены из панели задан в секундах. */
        return until > 0 && ticks.millis() < until * 1000L;
    }

    @Override
    public void tick(float deltaSeconds) {
        /* Авто-обновление — только на вкладках лотов при открытом окне и активном аукционе. */
        if (!windowOpen || !(tab == 0 || tab == 3)
                || !state.active()) return;
        sinceRefresh += deltaSeconds;
        if (sinceRefresh < REFRESH_SECONDS) return;
        // Reset to zero rather than reduced by ten, so the overshoot is dropped. Example: 9.9 +
        // 0.5 = 10.4 sends a request and restarts from 0.
        sinceRefresh = 0f;
        sendLots();
    }

    /* ---------------- внутреннее ---------------- */

    /**
     * Есть ли предмет в текущей панели в нужном количестве, с той же минимальной ценой и теми же
     * условиями.
     */
    private boolean offered(AuctionRelicOffer relic, int quantity) {
        // Only the first entry with the same bag slot and item is checked; later duplicates are
        // ignored.
        for (int i = 0; i < createPanel.relics().size(); i++) {
            AuctionRelicOffer offered = createPanel.relics().get(i);
            if (offered.bagIndex() == relic.bagIndex()
                    && offered.itemId() == relic.itemId()) {
                return offered.quantity() >= quantity
                        && offered.minUnitPrice() == relic.minUnitPrice()
                        && offered.hasTerms() == relic.hasTerms();
            }
        }
        return false;
    }

    /** Запросить данные текущей вкладки. */
    private void requestTab() {
        // Any tab other than 1 or 2 falls through to the lot list, including values outside 0–3.
        if (tab == 1) gateway.sendCreatePanel();
        else if (tab == 2) gateway.sendShopList(shopRequestPage, shopRequestCategory);
        else sendLots();
    }

    /** Запрос списка лотов у источника текущей вкладки. */
    private void sendLots() {
        if (tab == 3) {
            gateway.sendSpecialLotList(lotPage, lotSort, lotAscending, lotFilter);
        } else {
            gateway.sendLotList(lotPage, lotSort, lotAscending, lotFilter);
        }
    }

}
