/*
 * Builds and runs the auction window. It has four tabs that share one window: the market lot list,
 * lot creation alongside the player's own lots, the shop, and a special-lots panel. Only the
 * active tab is visible. Clicks are forwarded to AuctionUseCase methods, and results come back
 * through showLots, updateLot, showCreate, showShop and showGold, which repaint fixed pools of
 * cells built once in the constructor. A one-second clock in act drives tick, which refreshes
 * countdowns everywhere. onShow marks the window as shown so the special panel may activate, and
 * close deactivates it and notifies the use case.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.AuctionUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AuctionCreatePanel;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.AuctionLotPage;
import ru.mibevex.ft.domain.entity.AuctionRelicOffer;
import ru.mibevex.ft.domain.entity.AuctionShopPage;
import ru.mibevex.ft.domain.entity.AuctionShopSlot;
import ru.mibevex.ft.domain.entity.ItemConfig;

public final class AuctionScreen extends PackWindow implements Disposable {
    /**
     * Pack name passed to every ui.image lookup and to the cell constructors, so all artwork comes
     * from one atlas pack.
     */
    public static final String PACK = "auction";
    /**
     * HEIGHT is also the reference height that up() flips against.
     */
    private static final float WIDTH = 1250f;
    private static final float HEIGHT = 650f;
    /**
     * Every x/y constant below is measured from the window's top-left corner and goes through
     * up(), so a larger Y places an actor lower on screen.
     */
    private static final float PANEL_X = 295f, PANEL_Y = 142f;
    private static final float PANEL_WIDTH = 878f;
    private static final float SHOP_X = 339f, SHOP_Y = 137f;
    private static final float SHOP_GRID_WIDTH = 713f;
    private static final float SHOP_PAGER_Y = 553f, SHOP_EMPTY_Y = 336f;
    private static final float CREATE_PANEL_X = 299f, CREATE_PANEL_Y = 152f;
    private static final float CREATE_PANEL_WIDTH = 428f;
    private static final float CREATE_SLOT_X = 328f, CREATE_SLOT_Y = 167f;
    private static final float AVERAGE_X = 382f;
    private static final float STEP_ROW_X = 315f, STEP_ROW_Y = 218f;
    private static final float PRICE_LABEL_X = 319f, PRICE_LABEL_WIDTH = 154f;
    private static final float PRICE_FIELD_X = 484f, PRICE_FIELD_Y = 258f, PRICE_FIELD_WIDTH = 107f;
    private static final float PLACE_X = 628f, PLACE_Y = 250f;
    private static final float RELIC_X = 299f, RELIC_Y = 304f, RELIC_ROW_STEP = 54f;
    /**
     * The 40 relic cells wrap after 8 columns, giving 5 rows; RELIC_ROW_STEP spaces both the
     * columns and the rows.
     */
    private static final int RELIC_COLUMNS = 8;
    private static final float RELIC_PAGER_Y = 574f;
    private static final float MY_PANEL_X = 734f, MY_PANEL_WIDTH = 447f;
    private static final float MY_ROW_X = 739f, MY_ROW_Y = 161f, MY_ROW_STEP = 54f;
    private static final float MY_PAGER_Y = 557f, MY_TITLE_Y = 130f;
    private static final float FILTER_X = 280f, FILTER_Y = 44f;
    private static final float FILTER_STEP = 54f;
    private static final float EMPTY_LOTS_Y = 340f;
    private static final float PAGER_LOTS_Y = 547f;
    private static final float HEAD_X = 299f, HEAD_Y = 120f;
    private static final float LOT_X = 299f, LOT_Y = 147f;
    private static final float LOT_COLUMN_STEP = 437f, LOT_ROW_STEP = 55f;
    /**
     * The 14 lot cells fill column by column: cell i goes to column i / 7 and row i % 7, so cell 9
     * lands in column 1, row 2.
     */
    private static final int LOT_ROWS = 7;

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final AuctionUseCase auction;
    private final Group lotsTab = new Group();
    private final Group createTab = new Group();
    private final Group shopTab = new Group();
    private final List<AuctionLotCell> lotCells = new ArrayList<>(14);
    /**
     * Twelve filter cells: cell 0 means all items, and cells 1 to 11 show a window of seenItems
     * starting at filterOffset.
     */
    private final List<AuctionSlotCell> filterCells = new ArrayList<>(12);
    private final List<AuctionSortHeader> lotHeaders = new ArrayList<>(3);
    private final List<AuctionButton> priceSteps = new ArrayList<>(AuctionText.PRICE_STEPS.length);
    private final List<AuctionSlotCell> relicCells = new ArrayList<>(40);
    private final List<AuctionLotCell> myLotCells = new ArrayList<>(7);
    private final List<AuctionSortHeader> myHeaders = new ArrayList<>(2);
    private final List<AuctionShopCell> shopCells = new ArrayList<>(16);
    private final List<AuctionButton> shopTabs = new ArrayList<>(AuctionText.SHOP_TABS.length);
    /**
     * Item ids in the order they first appeared on loaded normal lot pages, without duplicates.
     * Cleared whenever the view switches between the normal and special markets.
     */
    private final List<Integer> seenItems = new ArrayList<>();
    private final AuctionButton tabAuction;
    private final AuctionButton tabCreate;
    private final AuctionButton tabShop;
    private final AuctionButton tabSpecial;
    private final GlowLabel goldLabel;
    private final GlowLabel creditLabel;
    private final GlowLabel emptyLots;
    private final AuctionPager lotsPager;
    private final AuctionSlotCell selectedSlot;
    private final GlowLabel averageLabel;
    private final GlowLabel priceField;
    private final AuctionButton placeButton;
    private final AuctionPager relicPager;
    private final AuctionPager myPager;
    private final GlowLabel emptyShop;
    private final AuctionPager shopPager;
    private final AuctionSpecialPanel specialTab;
    private final AuctionBidPopup bidPopup;
    private final AuctionPlacePopup placePopup;
    private final AuctionRulesPopup rulesPopup;
    /**
     * These controls are assigned inside buildLotsTab and buildCreateTab rather than directly in
     * the constructor, which is why they cannot be final.
     */
    private GlowLabel minimumLabel;
    private AuctionButton quantityLess;
    private AuctionButton quantityMore;
    private AuctionButton quantityAll;
    private GlowLabel quantityLabel;
    private AuctionButton filtersPrevious;
    private AuctionButton filtersNext;
    private GlowLabel filtersPage;
    /**
     * Active tab: 0 lot list, 1 create, 2 shop, 3 special lots.
     */
    private int tab = 0;
    /**
     * Sort key sent with lot requests; the lot headers use 2 for lot, 0 for time and 1 for price.
     */
    private int lotSort = 0;
    private boolean lotAscending = true;
    private int lotPage = 1;
    private int lotTotalPages = 1;
    /**
     * Zero requests all items; any other value is an item id taken from seenItems.
     */
    private int lotFilter;
    /**
     * Index into seenItems of the item shown in filter cell 1. It moves in steps of 11 and is
     * clamped by showFilters.
     */
    private int filterOffset;
    private AuctionCreatePanel createPanel;
    private AuctionRelicOffer selectedRelic;
    private int selectedQuantity = 1;
    /**
     * Total price of the lot being composed. changePrice keeps it within minimumPrice() and
     * 1,000,000,000; showCreate resets it to 100, and selectRelic sets it to the unit minimum.
     */
    private int startPrice = 100;
    private int relicPage = 1;
    private int myPage = 1;
    /**
     * Sort for the player's own lots, applied locally: 1 sorts by price, and any other value sorts
     * by endsAt.
     */
    private int mySort = 0;
    private boolean myAscending = true;
    private AuctionShopPage shopPage;
    /**
     * Clock used for every countdown. It starts from the local time and is replaced on each tick.
     */
    private long nowSeconds = System.currentTimeMillis() / 1_000L;
    /**
     * Frame time accumulated since the last tick.
     */
    private float sinceSecond;
    /**
     * True between onShow and close; the special panel can only be active while this is set.
     */
    private boolean shown;

    /**
     * Builds every actor once. Later updates only change visibility and content. Actors added
     * later draw on top, so the popups come last.
     */
    public AuctionScreen(UiSkin ui, GameDataRepository gameData, AuctionUseCase auction,
            Runnable onBuyGold, Runnable onClose) {
        super(ui, PACK, "bg", onClose);
        this.ui = ui;
        this.gameData = gameData;
        this.auction = auction;
        setSize(WIDTH, HEIGHT);
        place(new Image(ui.image(PACK, "menuPanel")), "menuPanel");
        tabAuction = tab(0, "tabAuction");
        tabCreate = tab(1, "tabCreate");
        tabShop = tab(2, "tabShop");
        // The special tab has no image in the pack and is drawn as a red button; up(309, 37)
        // places its top edge 309 px from the window top.
        tabSpecial = AuctionButton.red(ui, 101f, 37f,
                "Особые\nпозиции", () -> selectTab(3, true));
        tabSpecial.setPosition(78f, up(309f, 37f));
        tabSpecial.setName("auction-tab-special");
        addActor(tabSpecial);

        AuctionButton deposit = AuctionButton.image(ui, PACK, "btnDeposit", 101f, 37f, onBuyGold);
        place(deposit, "btnDeposit");
        deposit.addListener(HudTooltip.text(ui, "Пополнение открывается в браузере"));
        AuctionButton back = AuctionButton.image(ui, PACK, "btnBackCity", 187f, 23f, onClose);
        place(back, "btnBackCity");
        AuctionButton help = AuctionButton.image(ui, PACK, "helpIcon", 28f, 28f, this::showRules);
        place(help, "helpIcon");
        // Gold sits in the wallet row at y 44 and credits in the row at y 73; frames, values and
        // captions share these rows.
        wallet(44f);
        wallet(73f);
        goldLabel = walletValue(44f, AuctionSkin.GOLD);
        creditLabel = walletValue(73f, AuctionSkin.LIGHT);
        walletCaption("Золото", 44f);
        walletCaption("Кредиты", 73f);

        // The tab groups cover the whole window; with childrenOnly, their empty areas let touches
        // pass to the actors beneath, such as the tab buttons.
        lotsTab.setTouchable(Touchable.childrenOnly);
        createTab.setTouchable(Touchable.childrenOnly);
        shopTab.setTouchable(Touchable.childrenOnly);
        lotsTab.setSize(WIDTH, HEIGHT);
        createTab.setSize(WIDTH, HEIGHT);
        shopTab.setSize(WIDTH, HEIGHT);
        addActor(lotsTab);
        addActor(createTab);
        addActor(shopTab);
        // The panel image is added before emptyLots and the pager so it draws underneath them.
        buildLotsTab();
        emptyLots = new GlowLabel("Активных лотов нет", ui.skin(), "default");
        emptyLots.setColor(AuctionSkin.LIGHT);
        emptyLots.setAlignment(Align.center);
        emptyLots.setBounds(PANEL_X, up(EMPTY_LOTS_Y, 16f), PANEL_WIDTH, 16f);
        emptyLots.setTouchable(Touchable.disabled);
        lotsTab.addActor(emptyLots);
        // Lot list paging goes to the server with the current sort and filter, through
        // requestLots.
        lotsPager = new AuctionPager(ui, PANEL_WIDTH, new AuctionPager.PageListener() {
            @Override
            public void onPage(int page) {
                requestLots(page);
            }
        });
        lotsPager.setPosition(PANEL_X, up(PAGER_LOTS_Y, 22f));
        lotsTab.addActor(lotsPager);

        // selectedSlot must exist before buildCreateTab, which positions and adds it. Its null
        // action leaves it without a click handler.
        selectedSlot = new AuctionSlotCell(ui, PACK, gameData, null);
        // buildCreateTab returns the average label so this final field can be assigned in the
        // constructor.
        averageLabel = buildCreateTab();
        priceField = createPriceField();
        placeButton = AuctionButton.image(ui, PACK, "btnPlace", 83f, 28f, new Runnable() {
            @Override
            public void run() {
                confirmPlace();
            }
        });
        placeButton.setPosition(PLACE_X, up(PLACE_Y, 28f));
        placeButton.setName("auction-place");
        createTab.addActor(placeButton);
        // Relic paging is local: the relics are already held in createPanel, so only the page
        // number changes before repainting.
        relicPager = new AuctionPager(ui, CREATE_PANEL_WIDTH, new AuctionPager.PageListener() {
            @Override
            public void onPage(int page) {
                relicPage = page;
                showRelics();
            }
        });
        relicPager.setPosition(RELIC_X, up(RELIC_PAGER_Y, 22f));
        createTab.addActor(relicPager);
        // Own-lot paging is local too, over the sorted copy built in showMyLots.
        myPager = new AuctionPager(ui, MY_PANEL_WIDTH, new AuctionPager.PageListener() {
            @Override
            public void onPage(int page) {
                myPage = page;
                showMyLots();
            }
        });
        myPager.setPosition(MY_PANEL_X, up(MY_PAGER_Y, 22f));
        createTab.addActor(myPager);

        buildShopTab();
        emptyShop = new GlowLabel("В этой категории пока пусто", ui.skin(), "default");
        emptyShop.setColor(AuctionSkin.LIGHT);
        emptyShop.setAlignment(Align.center);
        emptyShop.setBounds(SHOP_X, up(SHOP_EMPTY_Y, 16f), SHOP_GRID_WIDTH, 16f);
        emptyShop.setTouchable(Touchable.disabled);
        shopTab.addActor(emptyShop);
        // The shop pager keeps the category of the last shown page, falling back to 0 before any
        // shop page has arrived.
        shopPager = new AuctionPager(ui, SHOP_GRID_WIDTH, new AuctionPager.PageListener() {
            @Override
            public void onPage(int page) {
                auction.requestShop(page, shopPage == null ? 0 : shopPage.category());
            }
        });
        shopPager.setPosition(SHOP_X, up(SHOP_PAGER_Y, 22f));
        shopTab.addActor(shopPager);
        // The special panel shares the window's bid popup and lot sort but always requests filter
        // 0. bidPopup is read only when the callback runs, and by then the constructor has
        // assigned it.
        specialTab = new AuctionSpecialPanel(ui, gameData, new AuctionSpecialPanel.Actions() {
            @Override
            public void bid(AuctionLot lot) {
                bidPopup.show(lot, nowSeconds);
            }

            @Override
            public void page(int page) {
                auction.requestLots(page, lotSort, lotAscending, 0);
            }
        });
        // Stays inactive until the window is shown and tab 3 is selected.
        specialTab.setActive(false);
        addActor(specialTab);

        bidPopup = new AuctionBidPopup(ui, gameData, this::submitBid);
        bidPopup.hide();
        addActor(bidPopup);
        // Confirming hides the popup before calling placeLot; cancelling only hides it.
        placePopup = new AuctionPlacePopup(ui, PACK, gameData, new AuctionPlacePopup.PlaceListener() {
            @Override
            public void onPlace(AuctionRelicOffer relic, int quantity, int total) {
                placePopup.hide();
                auction.placeLot(relic, quantity, total);
            }

            @Override
            public void onCancel() {
                placePopup.hide();
            }
        });
        placePopup.setVisible(false);
        addActor(placePopup);
        rulesPopup = new AuctionRulesPopup(ui, new Runnable() {
            @Override
            public void run() {
                rulesPopup.setVisible(false);
            }
        });
        rulesPopup.setVisible(false);
        addActor(rulesPopup);
        // Starts on the lot list with ask false, so the use case receives no tab request during
        // construction.
        selectTab(0, false);
    }

    /**
     * shown is set first so the following selectTab can activate the special panel if tab 3 was
     * last in use. ask is false, so only auction.open reaches the use case.
     */
    public void onShow() {
        shown = true;
        closePopups();
        auction.open();
        selectTab(tab, false);
    }

    /**
     * Deactivates the special panel and notifies the use case before the window itself closes, so
     * a reopen starts from a clean onShow.
     */
    @Override
    public void close() {
        shown = false;
        specialTab.setActive(false);
        auction.close();
        closePopups();
        super.close();
    }

    /**
     * Only the special panel holds resources that need releasing here.
     */
    @Override
    public void dispose() {
        specialTab.dispose();
    }

    /**
     * A page is dropped unless its special flag matches the current tab. For example, a normal
     * page that arrives while tab 3 is open is ignored, while the create and shop tabs still
     * accept normal pages. Wallet values and the bid popup update for both markets. Special pages
     * then go to the special panel. Normal pages grow seenItems and fill the 14 cells, with null
     * for unused cells, and repaint the pager, filters and headers.
     */
    public void showLots(AuctionLotPage page) {
        if (page.special() != (tab == 3)) {
            return;
        }
        lotPage = page.page();
        lotTotalPages = page.totalPages();
        showGold(page.gold());
        creditLabel.setText(AuctionText.number(page.credit()));
        bidPopup.refresh(page.lots(), nowSeconds);
        if (page.special()) {
            specialTab.show(page, nowSeconds);
            return;
        }
        rememberSeen(page.lots());
        for (int i = 0; i < lotCells.size(); i++) {
            AuctionLot lot = i < page.lots().size() ? page.lots().get(i) : null;
            lotCells.get(i).show(lot, nowSeconds, false);
        }
        emptyLots.setVisible(page.lots().isEmpty());
        lotsPager.show(lotPage, lotTotalPages);
        showFilters();
        showHeaders();
    }

    /**
     * One changed lot is pushed to the bid popup and the special panel, then to the first list
     * cell holding the same id. Own-lot cells are not touched here.
     */
    public void updateLot(AuctionLot lot) {
        bidPopup.refresh(lot, nowSeconds);
        specialTab.update(lot, nowSeconds);
        for (AuctionLotCell cell : lotCells) {
            if (cell.lot() != null && cell.lot().id() == lot.id()) {
                cell.show(lot, nowSeconds, false);
                return;
            }
        }
    }

    /**
     * Every new create panel discards the previous selection, price and page positions, then
     * repaints relics, own lots and the selection controls.
     */
    public void showCreate(AuctionCreatePanel panel) {
        createPanel = panel;
        creditLabel.setText(AuctionText.number(panel.credit()));
        startPrice = 100;
        selectedRelic = null;
        selectedQuantity = 1;
        relicPage = 1;
        myPage = 1;
        showRelics();
        showMyLots();
        showSelection();
    }

    /**
     * Cells past the page's item count receive null. The shop tab button matching page.category()
     * is marked selected.
     */
    public void showShop(AuctionShopPage page) {
        shopPage = page;
        creditLabel.setText(AuctionText.number(page.credit()));
        for (int i = 0; i < shopCells.size(); i++) {
            AuctionShopSlot slot = i < page.items().size() ? page.items().get(i) : null;
            shopCells.get(i).show(slot, page.credit());
        }
        emptyShop.setVisible(page.items().isEmpty());
        shopPager.show(page.page(), page.totalPages());
        for (int i = 0; i < shopTabs.size(); i++) {
            shopTabs.get(i).setSelected(i == page.category());
        }
    }

    /**
     * The bid popup also gets the gold amount.
     */
    public void showGold(long gold) {
        goldLabel.setText(AuctionText.number(gold));
        bidPopup.showGold(gold);
    }

    /**
     * Ticks at most once per second of frame time. The leftover is dropped by the reset, so frames
     * of 0.6 s and 0.6 s give one tick at 1.2 s and lose 0.2 s.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        sinceSecond += delta;
        if (sinceSecond < 1f) {
            return;
        }
        sinceSecond = 0f;
        tick(System.currentTimeMillis() / 1_000L);
    }

    /**
     * Public so a server clock can set the time; act passes the local clock. Own-lot cells
     * recompute cancelable on each tick, so a cancel button can disappear as time passes.
     */
    public void tick(long serverSeconds) {
        nowSeconds = serverSeconds;
        bidPopup.tick(serverSeconds);
        specialTab.tick(serverSeconds);
        for (AuctionLotCell cell : lotCells) {
            cell.tick(nowSeconds, false);
        }
        for (AuctionLotCell cell : myLotCells) {
            cell.tick(nowSeconds, auction.cancelable(cell.lot()));
        }
    }

    /**
     * Public entry that also asks the use case to load the chosen tab.
     */
    public void selectTab(int index) {
        selectTab(index, true);
    }

    public void showRules() {
        rulesPopup.setVisible(true);
    }

    private void closePopups() {
        bidPopup.hide();
        placePopup.hide();
        rulesPopup.setVisible(false);
    }

    /**
     * The popup is hidden before the bid is sent.
     */
    private void submitBid(AuctionLot lot, int total) {
        bidPopup.hide();
        auction.bid(lot, total);
    }

    /**
     * Builds one of the three image tab buttons; it selects its fixed index and asks the use case
     * for data.
     */
    private AuctionButton tab(final int index, String image) {
        AuctionButton button = AuctionButton.image(ui, PACK, image, 101f, 37f, new Runnable() {
            @Override
            public void run() {
                selectTab(index, true);
            }
        });
        place(button, image);
        return button;
    }

    /**
     * The normal list and the special panel share lot state. Moving into or out of tab 3 therefore
     * resets the filters, seen items and paging and blanks the cells, so the other market's lots
     * are not shown or filtered. For example, 0 to 1 keeps everything, while 2 to 3 resets. Any
     * real tab change hides the bid popup.
     */
    private void selectTab(int index, boolean ask) {
        boolean changedMarket = (tab == 3) != (index == 3);
        if (tab != index) {
            bidPopup.hide();
        }
        tab = index;
        tabAuction.setSelected(index == 0);
        tabCreate.setSelected(index == 1);
        tabShop.setSelected(index == 2);
        tabSpecial.setSelected(index == 3);
        lotsTab.setVisible(index == 0);
        specialTab.setActive(shown && index == 3);
        createTab.setVisible(index == 1);
        shopTab.setVisible(index == 2);
        if (changedMarket) {
            closePopups();
            lotFilter = 0;
            filterOffset = 0;
            seenItems.clear();
            lotPage = 1;
            lotTotalPages = 1;
            for (AuctionLotCell cell : lotCells) {
                cell.show(null, nowSeconds, false);
            }
            emptyLots.setVisible(true);
            lotsPager.show(1, 1);
            showFilters();
        }
        if (ask) {
            auction.selectTab(index);
        }
    }

    /**
     * Builds the lot list panel, 12 filter cells with their pager, three sort headers and 14 lot
     * cells.
     */
    private void buildLotsTab() {
        Image panel = new Image(ui.image(PACK, "lotListPanel"));
        panel.setBounds(PANEL_X, up(PANEL_Y, 397f), PANEL_WIDTH, 397f);
        panel.setTouchable(Touchable.disabled);
        lotsTab.addActor(panel);
        for (int i = 0; i < 12; i++) {
            final int index = i;
            AuctionSlotCell filter = new AuctionSlotCell(ui, PACK, gameData, new Runnable() {
                @Override
                public void run() {
                    selectFilter(index);
                }
            });
            // Filter cells sit 54 px apart starting at x 280, so cell 11 is at 874, just left of
            // the filter pager at 934.
            filter.setPosition(FILTER_X + FILTER_STEP * i, up(FILTER_Y, 46f));
            lotsTab.addActor(filter);
            filterCells.add(filter);
        }
        filterCells.get(0).caption("Все");
        filtersPrevious = AuctionButton.drawn(ui, 30f, 22f, "<", new Runnable() {
            @Override
            public void run() {
                pageFilters(-1);
            }
        });
        filtersPrevious.setName("auction-filter-previous");
        filtersPrevious.setPosition(934f, up(FILTER_Y, 22f));
        lotsTab.addActor(filtersPrevious);
        filtersNext = AuctionButton.drawn(ui, 30f, 22f, ">", new Runnable() {
            @Override
            public void run() {
                pageFilters(1);
            }
        });
        filtersNext.setName("auction-filter-next");
        filtersNext.setPosition(970f, up(FILTER_Y, 22f));
        lotsTab.addActor(filtersNext);
        filtersPage = new GlowLabel("1/1", ui.skin(), "default");
        filtersPage.setColor(AuctionSkin.LIGHT);
        filtersPage.setAlignment(Align.center);
        filtersPage.setBounds(934f, up(69f, 16f), 66f, 16f);
        filtersPage.setTouchable(Touchable.disabled);
        lotsTab.addActor(filtersPage);
        // Header sort codes: 2 lot, 0 time, 1 price; showHeaders matches them against lotSort.
        addHeader(lotsTab, lotHeaders, "Лот", 2, HEAD_X, HEAD_Y);
        addHeader(lotsTab, lotHeaders, "Время", 0, 375f, HEAD_Y);
        addHeader(lotsTab, lotHeaders, "Цена", 1, 451f, HEAD_Y);
        // Market cells only open the bid popup; cancel does nothing in this list.
        AuctionLotCell.ActionListener actions = new AuctionLotCell.ActionListener() {
            @Override
            public void onBid(AuctionLot lot) {
                bidPopup.show(lot, nowSeconds);
            }

            @Override
            public void onCancel(AuctionLot lot) {
            }
        };
        // Cells start hidden.
        for (int i = 0; i < 14; i++) {
            AuctionLotCell cell = new AuctionLotCell(ui, PACK, gameData, false, actions);
            cell.setPosition(LOT_X + LOT_COLUMN_STEP * (i / LOT_ROWS),
                    up(LOT_Y + LOT_ROW_STEP * (i % LOT_ROWS), 54f));
            cell.setVisible(false);
            lotsTab.addActor(cell);
            lotCells.add(cell);
        }
    }

    /**
     * Builds the selection slot, average and minimum labels, price steps, quantity buttons, 40
     * relic cells and the own-lots column. It returns the average label.
     */
    private GlowLabel buildCreateTab() {
        Image create = new Image(ui.image(PACK, "createPanel"));
        create.setBounds(CREATE_PANEL_X, up(CREATE_PANEL_Y, 136f), CREATE_PANEL_WIDTH, 136f);
        create.setTouchable(Touchable.disabled);
        createTab.addActor(create);
        selectedSlot.setPosition(CREATE_SLOT_X, up(CREATE_SLOT_Y, 46f));
        createTab.addActor(selectedSlot);
        GlowLabel averageCaption = new GlowLabel("Средняя цена за единицу:", ui.skin(), "default");
        averageCaption.setColor(AuctionSkin.LIGHT);
        averageCaption.setBounds(AVERAGE_X, up(167f, 16f), 220f, 16f);
        averageCaption.setTouchable(Touchable.disabled);
        createTab.addActor(averageCaption);
        GlowLabel average = new GlowLabel("—", ui.skin(), "default");
        average.setColor(AuctionSkin.GOLD);
        average.setBounds(AVERAGE_X, up(187f, 16f), 220f, 16f);
        average.setTouchable(Touchable.disabled);
        createTab.addActor(average);
        minimumLabel = new GlowLabel("", ui.skin(), "default");
        minimumLabel.setColor(AuctionSkin.DIM);
        minimumLabel.setBounds(AVERAGE_X, up(202f, 14f), 320f, 14f);
        minimumLabel.setTouchable(Touchable.disabled);
        createTab.addActor(minimumLabel);
        // One button per price step, 40 px apart. Each adds its step to startPrice through
        // changePrice, and showPrice disables those that would leave the allowed range.
        for (int i = 0; i < AuctionText.PRICE_STEPS.length; i++) {
            final int step = AuctionText.PRICE_STEPS[i];
            AuctionButton button = AuctionButton.drawn(ui, 36f, 24f,
                    AuctionText.step(step), new Runnable() {
                        @Override
                        public void run() {
                            changePrice(step);
                        }
                    });
            button.setPosition(STEP_ROW_X + 40f * i, up(STEP_ROW_Y, 24f));
            button.setName("auction-price-" + step);
            createTab.addActor(button);
            priceSteps.add(button);
        }
        GlowLabel priceCaption = new GlowLabel("Цена всего лота:", ui.skin(), "default");
        priceCaption.setColor(AuctionSkin.LIGHT);
        priceCaption.setAlignment(Align.right);
        priceCaption.setBounds(PRICE_LABEL_X, up(259f, 16f), PRICE_LABEL_WIDTH, 16f);
        priceCaption.setTouchable(Touchable.disabled);
        createTab.addActor(priceCaption);
        quantityLabel = new GlowLabel("Количество: —", ui.skin(), "default");
        quantityLabel.setColor(AuctionSkin.DARK);
        quantityLabel.setBounds(STEP_ROW_X, up(282f, 16f), 190f, 16f);
        quantityLabel.setTouchable(Touchable.disabled);
        quantityLabel.setName("auction-quantity");
        createTab.addActor(quantityLabel);
        quantityLess = quantityButton("-", "auction-quantity-less", 508f, new Runnable() {
            @Override
            public void run() {
                changeQuantity(selectedQuantity - 1);
            }
        });
        quantityMore = quantityButton("+", "auction-quantity-more", 550f, new Runnable() {
            @Override
            public void run() {
                changeQuantity(selectedQuantity + 1);
            }
        });
        // Jumps to the whole stack; changeQuantity still rejects it if the stack's minimum total
        // exceeds 1,000,000,000.
        quantityAll = quantityButton("Все", "auction-quantity-all", 592f, new Runnable() {
            @Override
            public void run() {
                changeQuantity(selectedRelic == null ? 1 : selectedRelic.quantity());
            }
        });
        // Clicks pass the on-page index; selectRelic adds the page offset.
        for (int i = 0; i < 40; i++) {
            final int index = i;
            AuctionSlotCell relic = new AuctionSlotCell(ui, PACK, gameData, new Runnable() {
                @Override
                public void run() {
                    selectRelic(index);
                }
            });
            relic.setPosition(RELIC_X + RELIC_ROW_STEP * (i % RELIC_COLUMNS),
                    up(RELIC_Y + RELIC_ROW_STEP * (i / RELIC_COLUMNS), 46f));
            createTab.addActor(relic);
            relicCells.add(relic);
        }
        GlowLabel myTitle = new GlowLabel("Мои лоты", ui.skin(), "default");
        myTitle.setColor(AuctionSkin.DARK);
        myTitle.setBounds(MY_PANEL_X, up(MY_TITLE_Y, 16f), 200f, 16f);
        myTitle.setTouchable(Touchable.disabled);
        createTab.addActor(myTitle);
        Image my = new Image(ui.image(PACK, "myLotsPanel"));
        my.setBounds(MY_PANEL_X, up(152f, 397f), MY_PANEL_WIDTH, 397f);
        my.setTouchable(Touchable.disabled);
        createTab.addActor(my);
        addHeader(createTab, myHeaders, "Время", 0, 1029f, 130f);
        addHeader(createTab, myHeaders, "Цена", 1, 1105f, 130f);
        // Own-lot cells only cancel; the bid action does nothing here.
        AuctionLotCell.ActionListener actions = new AuctionLotCell.ActionListener() {
            @Override
            public void onBid(AuctionLot lot) {
            }

            @Override
            public void onCancel(AuctionLot lot) {
                auction.cancelLot(lot);
            }
        };
        for (int i = 0; i < 7; i++) {
            AuctionLotCell cell = new AuctionLotCell(ui, PACK, gameData, true, actions);
            cell.setPosition(MY_ROW_X, up(MY_ROW_Y + MY_ROW_STEP * i, 54f));
            cell.setVisible(false);
            createTab.addActor(cell);
            myLotCells.add(cell);
        }
        return average;
    }

    /**
     * Shows the initial startPrice of 100 until a selection changes it.
     */
    private GlowLabel createPriceField() {
        GlowLabel price = new GlowLabel(String.valueOf(startPrice), ui.skin(), "default");
        price.setName("auction-total-price");
        price.setColor(AuctionSkin.GOLD);
        price.setAlignment(Align.center);
        price.setBounds(PRICE_FIELD_X, up(PRICE_FIELD_Y, 16f), PRICE_FIELD_WIDTH, 16f);
        price.setTouchable(Touchable.disabled);
        createTab.addActor(price);
        return price;
    }

    /**
     * Each category button requests page 1 of its category; the shown selection only changes when
     * showShop reports the category.
     */
    private void buildShopTab() {
        for (int i = 0; i < AuctionText.SHOP_TABS.length; i++) {
            final int category = i;
            AuctionButton button = AuctionButton.drawn(ui, 120f, 24f,
                    AuctionText.SHOP_TABS[i], new Runnable() {
                        @Override
                        public void run() {
                            auction.requestShop(1, category);
                        }
                    });
            button.setPosition(SHOP_X + 197f * i, up(SHOP_Y - 32f, 24f));
            shopTab.addActor(button);
            shopTabs.add(button);
        }
        AuctionShopCell.BuyListener listener = new AuctionShopCell.BuyListener() {
            @Override
            public void onBuy(AuctionShopSlot slot) {
                auction.buy(slot);
            }
        };
        // Sixteen cells in a 4x4 grid, 183 px across and 102 px down.
        for (int i = 0; i < 16; i++) {
            AuctionShopCell cell = new AuctionShopCell(ui, PACK, gameData, listener);
            cell.setPosition(SHOP_X + 183f * (i % 4), up(SHOP_Y + 102f * (i / 4), 92f));
            cell.setVisible(false);
            shopTab.addActor(cell);
            shopCells.add(cell);
        }
    }

    /**
     * Which sort a header triggers depends on the group it is added to: lotsTab headers re-request
     * from the server, and any other group sorts own lots locally.
     */
    private void addHeader(Group into, List<AuctionSortHeader> list, String caption, final int sort,
            float x, float y) {
        final boolean lots = into == lotsTab;
        AuctionSortHeader header = new AuctionSortHeader(ui, caption, sort, new Runnable() {
            @Override
            public void run() {
                if (lots) {
                    sortLots(sort);
                } else {
                    sortMyLots(sort);
                }
            }
        });
        list.add(header);
        header.setPosition(x, up(y, 18f));
        into.addActor(header);
    }

    /**
     * Clicking the active header flips the direction; a new header starts ascending. The list
     * restarts at page 1 either way.
     */
    private void sortLots(int sort) {
        if (lotSort == sort) {
            lotAscending = !lotAscending;
        } else {
            lotSort = sort;
            lotAscending = true;
        }
        requestLots(1);
    }

    /**
     * Same toggle rule as sortLots, but resorted locally from page 1 with no request.
     */
    private void sortMyLots(int sort) {
        if (mySort == sort) {
            myAscending = !myAscending;
        } else {
            mySort = sort;
            myAscending = true;
        }
        myPage = 1;
        showMyLots();
    }

    private void requestLots(int page) {
        auction.requestLots(page, lotSort, lotAscending, lotFilter);
    }

    /**
     * Cell index maps to seenItems[filterOffset + index - 1]. For example, offset 11 and index 3
     * give seenItems[13]. Clicks past the known items are ignored.
     */
    private void selectFilter(int index) {
        if (index == 0) {
            lotFilter = 0;
        } else {
            if (filterOffset + index - 1 >= seenItems.size()) {
                return;
            }
            lotFilter = seenItems.get(filterOffset + index - 1).intValue();
        }
        requestLots(1);
    }

    /**
     * Keeps first-seen order, which fixes each item's position in the filter pages; contains is a
     * linear scan.
     */
    private void rememberSeen(List<AuctionLot> lots) {
        for (AuctionLot lot : lots) {
            Integer item = Integer.valueOf(lot.itemId());
            if (!seenItems.contains(item)) {
                seenItems.add(item);
            }
        }
    }

    private void showFilters() {
        // The first filter cell is "all"; the other 11 page through the items seen so far.
        int pages = Math.max(1, (seenItems.size() + 12 - 2) / 11);
        // Pulls the offset back onto the last page if it points past it.
        filterOffset = Math.min(filterOffset, (pages - 1) * 11);
        filtersPrevious.setEnabled(filterOffset > 0);
        // Next is enabled only when an item exists beyond the current 11, for example offset 0
        // with 12 items.
        filtersNext.setEnabled(filterOffset + 12 - 1 < seenItems.size());
        filtersPage.setText((filterOffset / 11 + 1) + "/" + pages);
        filterCells.get(0).select(lotFilter == 0);
        for (int i = 1; i < filterCells.size(); i++) {
            AuctionSlotCell cell = filterCells.get(i);
            int seen = filterOffset + i - 1;
            if (seen < seenItems.size()) {
                int item = seenItems.get(seen).intValue();
                cell.setVisible(true);
                cell.show(gameData.item(item));
                cell.select(lotFilter == item);
            } else {
                cell.setVisible(false);
            }
        }
    }

    /**
     * Highlights the header whose code equals lotSort and shows the direction on it.
     */
    private void showHeaders() {
        for (AuctionSortHeader header : lotHeaders) {
            header.show(header.sort() == lotSort, lotAscending);
        }
    }

    /**
     * Pages the create panel's relics 40 at a time, clamping relicPage into 1..pages, for example
     * 41 relics giving 2 pages. The selection highlight compares bag indexes rather than object
     * identity.
     */
    private void showRelics() {
        List<AuctionRelicOffer> relics = createPanel == null
                ? Collections.<AuctionRelicOffer>emptyList() : createPanel.relics();
        int pages = Math.max(1, (relics.size() + 40 - 1) / 40);
        relicPage = Math.min(Math.max(relicPage, 1), pages);
        int from = (relicPage - 1) * 40;
        for (int i = 0; i < relicCells.size(); i++) {
            int offer = from + i;
            AuctionSlotCell cell = relicCells.get(i);
            AuctionRelicOffer relic = offer < relics.size() ? relics.get(offer) : null;
            ItemConfig config = relic == null ? null : gameData.item(relic.itemId());
            cell.show(config, relic == null ? 1 : relic.quantity());
            cell.select(relic != null && selectedRelic != null && relic.bagIndex() == selectedRelic.bagIndex());
        }
        relicPager.show(relicPage, pages);
    }

    /**
     * The panel's list is copied before sorting, so createPanel.myLots() keeps its order. Pages
     * hold 7 lots, and a cancel button shows only where cancelable allows it.
     */
    private void showMyLots() {
        List<AuctionLot> lots = createPanel == null
                ? new ArrayList<AuctionLot>(0) : new ArrayList<AuctionLot>(createPanel.myLots());
        Collections.sort(lots, comparator());
        int pages = Math.max(1, (lots.size() + 7 - 1) / 7);
        myPage = Math.min(Math.max(myPage, 1), pages);
        int from = (myPage - 1) * 7;
        for (int i = 0; i < myLotCells.size(); i++) {
            int offer = from + i;
            AuctionLot lot = offer < lots.size() ? lots.get(offer) : null;
            AuctionLotCell cell = myLotCells.get(i);
            cell.show(lot, nowSeconds, lot != null && auction.cancelable(lot));
        }
        myPager.show(myPage, pages);
        for (AuctionSortHeader header : myHeaders) {
            header.show(header.sort() == mySort, myAscending);
        }
    }

    /**
     * Captures mySort and the direction at creation. A direction of -1 negates Long.compare to
     * give descending order.
     */
    private Comparator<AuctionLot> comparator() {
        final int sort = mySort;
        final int direction = myAscending ? 1 : -1;
        return new Comparator<AuctionLot>() {
            @Override
            public int compare(AuctionLot left, AuctionLot right) {
                long a = sort == 1 ? left.price() : left.endsAt();
                long b = sort == 1 ? right.price() : right.endsAt();
                return direction * Long.compare(a, b);
            }
        };
    }

    /**
     * Converts the on-page index to a list index, for example page 2 and index 5 give 45. Quantity
     * resets to 1 and startPrice to the unit minimum.
     */
    private void selectRelic(int index) {
        if (createPanel == null) {
            return;
        }
        int offer = (relicPage - 1) * 40 + index;
        if (offer >= createPanel.relics().size()) {
            return;
        }
        selectedRelic = createPanel.relics().get(offer);
        selectedQuantity = 1;
        startPrice = selectedRelic.minUnitPrice();
        showSelection();
        showRelics();
    }

    /**
     * The place button follows canCreate only, whatever is selected. The + and All buttons are
     * disabled when the new minimum total would pass 1,000,000,000. For example, with a unit
     * minimum of 300,000,000, quantity 3 gives 900,000,000 but 4 gives 1,200,000,000, so + is
     * disabled.
     */
    private void showSelection() {
        boolean can = createPanel != null && createPanel.canCreate();
        placeButton.setEnabled(can);
        if (selectedRelic == null) {
            selectedSlot.show(null);
            averageLabel.setText("—");
            minimumLabel.setText("");
        } else {
            selectedSlot.show(gameData.item(selectedRelic.itemId()), selectedQuantity);
            minimumLabel.setText("Минимум: " + selectedRelic.minUnitPrice() + " зол. за единицу");
            averageLabel.setText(selectedRelic.hasAverage()
                    ? AuctionText.number(selectedRelic.averagePrice()) : "Уникально");
        }
        int quantity = selectedRelic == null ? 1 : selectedRelic.quantity();
        quantityLabel.setText(selectedRelic == null
                ? "Количество: —" : "Количество: " + selectedQuantity + " / " + quantity);
        quantityLess.setEnabled(selectedRelic != null && selectedQuantity > 1);
        quantityMore.setEnabled(selectedRelic != null && selectedQuantity < quantity
                && (long) (selectedQuantity + 1) * selectedRelic.minUnitPrice() <= 1_000_000_000L);
        quantityAll.setEnabled(selectedRelic != null && selectedQuantity < quantity
                && (long) quantity * selectedRelic.minUnitPrice() <= 1_000_000_000L);
        showPrice();
    }

    private AuctionButton quantityButton(String text, String name, float x, Runnable action) {
        AuctionButton button = AuctionButton.drawn(ui, 38f, 20f, text, action);
        button.setName(name);
        button.setPosition(x, up(280f, 20f));
        createTab.addActor(button);
        return button;
    }

    /**
     * Out-of-range quantities and totals over the cap are ignored. startPrice is raised to the new
     * minimum but never lowered. The int cast holds because the minimum is at most 1,000,000,000.
     */
    private void changeQuantity(int quantity) {
        if (selectedRelic == null || quantity < 1 || quantity > selectedRelic.quantity()) {
            return;
        }
        long minimum = (long) quantity * selectedRelic.minUnitPrice();
        if (minimum > 1_000_000_000L) {
            return;
        }
        selectedQuantity = quantity;
        startPrice = Math.max(startPrice, (int) minimum);
        showSelection();
    }

    /**
     * Moves the filter window by 11 in either direction, refusing offsets below 0 or at or past
     * the end of seenItems.
     */
    private void pageFilters(int direction) {
        int next = filterOffset + direction * 11;
        if (next < 0 || next >= seenItems.size()) {
            return;
        }
        filterOffset = next;
        showFilters();
    }

    /**
     * Without a selection the floor is 100; otherwise it is quantity times the unit minimum,
     * computed in long.
     */
    private long minimumPrice() {
        return selectedRelic == null ? 100L : (long) selectedQuantity * selectedRelic.minUnitPrice();
    }

    /**
     * Computed in long so a step near the cap cannot overflow. A step is applied only if the
     * result stays between minimumPrice() and 1,000,000,000.
     */
    private void changePrice(int step) {
        long next = (long) startPrice + step;
        if (next < minimumPrice() || next > 1_000_000_000L) {
            return;
        }
        startPrice = (int) next;
        showPrice();
    }

    /**
     * Enables each step button only if applying it would still satisfy changePrice's bounds.
     */
    private void showPrice() {
        priceField.setText(AuctionText.number(startPrice));
        for (int i = 0; i < priceSteps.size(); i++) {
            long next = (long) startPrice + AuctionText.PRICE_STEPS[i];
            priceSteps.get(i).setEnabled(next >= minimumPrice() && next <= 1_000_000_000L);
        }
    }

    /**
     * The confirmation popup opens only with a selection and canCreate. Otherwise the current
     * values, possibly with a null relic, go straight to placeLot.
     */
    private void confirmPlace() {
        if (selectedRelic == null || createPanel == null || !createPanel.canCreate()) {
            auction.placeLot(selectedRelic, selectedQuantity, startPrice);
            return;
        }
        placePopup.show(selectedRelic, selectedQuantity, startPrice);
    }

    /**
     * Wallet frame at the right edge for the given row.
     */
    private void wallet(float y) {
        Image wallet = new Image(ui.image(PACK, "wallet"));
        wallet.setBounds(1049f, up(y, 21f), 104f, 21f);
        wallet.setTouchable(Touchable.disabled);
        addActor(wallet);
    }

    /**
     * Right-aligned value drawn 3 px below the frame's top.
     */
    private GlowLabel walletValue(float y, Color color) {
        GlowLabel label = new GlowLabel("0", ui.skin(), "default");
        label.setColor(color);
        label.setAlignment(Align.right);
        label.setBounds(1055f, up(y + 3f, 16f), 92f, 16f);
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    private void walletCaption(String text, float y) {
        GlowLabel caption = new GlowLabel(text, ui.skin(), "default");
        caption.setColor(AuctionSkin.DARK);
        caption.setAlignment(Align.right);
        caption.setBounds(937f, up(y + 3f, 16f), 104f, 16f);
        caption.setTouchable(Touchable.disabled);
        addActor(caption);
    }

    // Converts a top-down layout y into the bottom-up stage coordinate.
    private static float up(float y, float height) {
        // For example, up(44, 21) = 650 - 44 - 21 = 585.
        return HEIGHT - y - height;
    }
}
