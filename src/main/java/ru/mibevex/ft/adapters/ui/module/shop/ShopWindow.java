/*
 * Builds a scaled shop window that shows four currency balances, a scrollable category list,
 * currency tabs and a six-card paged catalog, all read from a ShopUseCase. Every user action
 * (picking a category, gem subtype, currency or page) updates the shared fields category,
 * subCategory, money and page, hides the buy panel and calls refresh. refresh then asks the use
 * case for the page count and the offers on that page, and fills the cards, the empty-state text
 * and the pager. A card click opens ShopCatalogBuyPanel, but only while the catalog state is
 * READY. act advances the use case with shop.tick on each frame the window is visible.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.ShopUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;

public final class ShopWindow extends PackWindow {
    public static final String PACK = "shop-redesign";
    public static final float WIDTH = 1000f, HEIGHT = 620f;
    public static final float DISPLAY_SCALE = 0.732f;

    /**
     * Each currency id matches the MONEY_NAMES entry at the same index. The wallets, the currency
     * tabs and refreshWallet(int) all rely on this pairing.
     */
    private static final int[] CURRENCIES = {37, 43, 48, 49};
    private static final String[] MONEY_NAMES = {"Золото", "Честь", "Ваучеры", "Очки CP"};
    private static final String[] CATEGORIES = {"Все", "Материалы", "Самоцветы", "Реликвии", "Сундуки", "Расходники", "Напарники", "Скидки"};
    private static final String[] GEMS = {"Все самоцветы", "Здоровье", "Атака", "Защита", "Скорость", "Стойкость",
        "Мастерство", "Меткость", "Крит", "Парирование", "Уклонение"};
    /**
     * Index of the "Скидки" entry in CATEGORIES. That category always uses the first currency and
     * hides the currency tabs and the pager.
     */
    private static final int DISCOUNTS = 7;

    private final ShopUseCase shop;
    private final ShopLabel[] wallets = new ShopLabel[4];
    private final List<ShopArtButton> currencyButtons = new ArrayList<>();
    private final VerticalGroup categoryList = new VerticalGroup();
    private final ScrollPane categories;
    private final ShopCatalogCard[] cards = new ShopCatalogCard[6];
    private final ShopLabel discountNote, empty, pageLabel;
    private final ShopArtButton retry, previous, next;
    private final ShopArtButton.Frame pageBacking;
    private final ShopCatalogBuyPanel buyPanel;
    /**
     * Shared selection state read by refresh. money holds a currency id from CURRENCIES, not an
     * index, and starts at the first one.
     */
    private int category, subCategory, money = 37, page;

    public ShopWindow(UiSkin ui, ShopUseCase shop, GameDataRepository tables, Panels panels, Runnable onClose) {
        super(ui, PACK, onClose);
        this.shop = shop;
        setSize(WIDTH, HEIGHT);
        setTransform(true);
        setScale(DISPLAY_SCALE);
        ShopLabel title = text("Магазин", "caption", Align.center);
        put(title, 295, 19.8306f, 410, 50);
        float walletLeft = 37.562843f;
        float walletY = 82.73224f;
        // Four wallet slots are laid out 183.63388 apart, so slot 2 starts at 37.56 + 367.27 ≈
        // 404.8.
        for (int i = 0; i < 4; i++) {
            float x = walletLeft + i * 183.63388f;
            ShopArtButton.Frame walletFrame = ShopArtButton.frame(ui, "wallet", 10);
            walletFrame.setTouchable(Touchable.disabled);
            put(walletFrame, x, walletY, 176, 67);
            Image icon = new Image(currencyIcon(ui, CURRENCIES[i]));
            icon.setScaling(Scaling.fit);
            icon.setTouchable(Touchable.disabled);
            put(icon, x + 6, walletY + 14, 40, 40);
            ShopLabel moneyName = text(MONEY_NAMES[i], "titleWhite", Align.left);
            moneyName.setStyle(ShopFonts.style(ui, 18));
            moneyName.setIntegerGlyphs(false);
            put(moneyName, x + 51, walletY + 5, 117, 24);
            wallets[i] = text("…", "titleWhite", Align.left);
            wallets[i].setStyle(ShopFonts.style(ui, 24));
            put(wallets[i], x + 51, walletY + 30, 117, 29);
            wallets[i].setName("shop-wallet-" + CURRENCIES[i]);
            // A per-iteration copy is needed because the lambda cannot capture the loop variable.
            // When the font changes, it recomputes that wallet's text and its shrink-to-fit scale.
            int wallet = i;
            UiFontScopes.onFontChanged(wallets[i], () -> refreshWallet(wallet));
        }
        button("Пополнить", "button", "button", panels::openPayment, 777.26776f, 84, 190, 59).setName("payment");
        button("", "close", "close", this::close, 928, 17, 54, 54).setName("close");
        ShopArtButton.Frame section = ShopArtButton.frame(ui, "section", 13);
        put(section, 250, 154, 728, 445);
        ShopLabel categoryTitle = text("Категории", "titleWhite", Align.center);
        categoryTitle.setStyle(ShopFonts.style(ui, 20, true));
        categoryTitle.setIntegerGlyphs(false);
        put(categoryTitle, 28, 164, 214, 33);
        Image categoryRule = new Image(ui.skin().newDrawable("white", new Color(0xB9953AFF)));
        categoryRule.setTouchable(Touchable.disabled);
        put(categoryRule, 34, 202, 202, 1);
        categoryList.fill().left().space(4);
        categoryList.setTouchable(Touchable.childrenOnly);
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.vScrollKnob = ui.skin().newDrawable("white", new Color(0xCC9A39FF));
        scrollStyle.vScrollKnob.setMinWidth(4);
        scrollStyle.vScrollKnob.setMinHeight(28);
        categories = new ScrollPane(categoryList, scrollStyle);
        categories.setName("shop-categories");
        // Only vertical scrolling is enabled, and the knob stays visible instead of fading.
        categories.setScrollingDisabled(true, false);
        categories.setFadeScrollBars(false);
        categories.setSmoothScrolling(false);
        categories.setOverscroll(false, false);
        categories.setCancelTouchFocus(false);
        put(categories, 28, 211, 220, 363);
        for (int i = 0; i < CURRENCIES.length; i++) {
            int selectedMoney = CURRENCIES[i];
            // Each tab stores the currency id and resets to the first page, because the previous
            // page index may not exist for another currency.
            ShopArtButton currency = button(MONEY_NAMES[i], "tab", "tab-selected", () -> {
                money = selectedMoney;
                page = 0;
                hideBuyPanel();
                refresh();
            }, 263 + i * 176, 165, 168, 45);
            currency.icon(currencyIcon(ui, CURRENCIES[i]));
            currency.setName("currency-" + CURRENCIES[i]);
            currencyButtons.add(currency);
        }
        discountNote = text("Только за золото. Обновление в 00:00 МСК. CP не начисляются.", "titleWhite", Align.center);
        discountNote.setName("shop-daily-note");
        put(discountNote, 263, 165, 698, 45);
        // Cards form a 3×2 grid, with the column from i % 3 and the row from i / 3. Card 4 is
        // placed at x = 263 + 236 = 499, y = 226 + 174 = 400. The lambda reads cards[card] at
        // click time, so it buys whatever offer the card shows then.
        for (int i = 0; i < cards.length; i++) {
            int card = i;
            cards[i] = new ShopCatalogCard(ui, tables, () -> buy(cards[card].offer()));
            put(cards[i], 263 + i % 3 * 236, 226 + i / 3 * 174, 226, 166);
        }
        empty = text("", "titleWhite", Align.center);
        empty.setWrap(true);
        put(empty, 278, 320, 674, 85);
        // Calls shop.open again and redraws. The button is shown only when the catalog state is
        // FAILED.
        retry = button("Повторить", "button", "button", () -> {
            this.shop.open();
            refresh();
        }, 514, 412, 195, 42);
        previous = button("", "footer", "footer", () -> turn(-1), 509, 567, 32, 26);
        next = button("", "footer", "footer", () -> turn(1), 689, 567, 32, 26);
        previous.arrow(true);
        next.arrow(false);
        pageBacking = ShopArtButton.frame(ui, "footer", 7);
        put(pageBacking, 553, 567, 124, 26);
        pageLabel = text("1 / 1", "titleWhite", Align.center);
        put(pageLabel, 553, 567, 124, 26);
        buyPanel = new ShopCatalogBuyPanel(ui, tables, shop, this::hideBuyPanel);
        put(buyPanel, 363, 169, buyPanel.getWidth(), buyPanel.getHeight());
        buyPanel.setVisible(false);
        rebuildCategories();
        refresh();
    }

    /**
     * Only the "caption" style changes the font, to size 40 in the captioned variant. Every other
     * style gets size 20. Labels ignore touches so clicks reach the controls beneath them.
     */
    private ShopLabel text(String value, String style, int align) {
        boolean caption = "caption".equals(style);
        ShopLabel label = new ShopLabel(value, ShopFonts.style(ui, caption ? 40 : 20, caption));
        label.setColor(new Color(0xFFE5BAFF));
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        return label;
    }

    private ShopArtButton button(String text, String normal, String selected, Runnable action, float x, float y, float w, float h) {
        return put(new ShopArtButton(ui, text, normal, selected, action), x, y, w, h);
    }

    /**
     * Rebuilds the whole list so selection marks match the current fields. Category 2 shows "  -"
     * when selected and "  +" otherwise. Its GEMS subtype buttons are inserted right after it only
     * while it is selected.
     */
    private void rebuildCategories() {
        categoryList.clearChildren();
        for (int i = 0; i < CATEGORIES.length; i++) {
            int entry = i;
            ShopArtButton item = new ShopArtButton(ui, CATEGORIES[i] + (i == 2 ? (category == 2 ? "  -" : "  +") : ""), "category", "category-selected", () -> selectCategory(entry, 0), 8);
            item.setName("category-" + i);
            item.setSize(214, 40);
            item.selected(category == i);
            item.icon(i == DISCOUNTS ? currencyIcon(ui, 37) : ui.image(PACK, "category-icon-" + i));
            categoryList.addActor(item);
            if (i == 2 && category == 2)
                for (int gem = 0; gem < GEMS.length; gem++) {
                    int subtype = gem;
                    ShopArtButton gemButton = new ShopArtButton(ui, GEMS[gem], "tab", "tab-selected", () -> selectCategory(2, subtype), 6);
                    gemButton.setName("gem-" + gem);
                    gemButton.setSize(205, 28);
                    gemButton.smallText();
                    gemButton.selected(subCategory == subtype);
                    categoryList.addActor(gemButton);
                }
        }
        categoryList.invalidateHierarchy();
    }

    /**
     * The scroll position resets only when the top-level category changes. Picking a gem subtype
     * keeps the list where it is. Outside category 2, subCategory is forced to 0.
     */
    public void selectCategory(int value, int subtype) {
        boolean reset = category != value;
        category = value;
        subCategory = value == 2 ? subtype : 0;
        page = 0;
        hideBuyPanel();
        rebuildCategories();
        refresh();
        if (reset) categories.setScrollY(0);
    }

    public void selectCurrency(int value) {
        money = value;
        page = 0;
        hideBuyPanel();
        refresh();
    }

    /**
     * Restores the default selection, reopens the shop and scrolls the list to the top each time
     * the window is shown.
     */
    public void onShown() {
        category = 0;
        subCategory = 0;
        money = 37;
        page = 0;
        hideBuyPanel();
        shop.open();
        rebuildCategories();
        categories.setScrollY(0);
        refresh();
    }

    public void onShopChanged() {
        hideBuyPanel();
        refresh();
    }

    /**
     * Hands the stats to the use case first, so the balances read back for the wallets and the buy
     * panel come from them.
     */
    public void showPlayer(PlayerStats value) {
        shop.onPlayerStats(value);
        refreshWallet();
        buyPanel.refreshBalance();
    }

    private void refreshWallet() {
        for (int i = 0; i < wallets.length; i++) refreshWallet(i);
    }

    /**
     * The font scale is reset to 1 before measuring, so the preferred width reflects the full-size
     * text. The label is then shrunk to fit 112 units. For example, a preferred width of 140 gives
     * a scale of 0.8.
     */
    private void refreshWallet(int index) {
        String value = number(shop.balance(CURRENCIES[index]));
        wallets[index].setText(value);
        wallets[index].setFontScale(1.0f);
        float preferred = wallets[index].getPrefWidth();
        if (preferred > 112.0f) wallets[index].setFontScale(112.0f / preferred);
        wallets[index].setIntegerGlyphs(false);
    }

    private int activeCurrency() {
        return category == DISCOUNTS ? 37 : money;
    }

    /**
     * Moves one page back or forward. It ignores a target below 0 or at or beyond the page count
     * from the use case.
     */
    private void turn(int direction) {
        int target = page + direction;
        if (target >= 0 && target < shop.catalogPages(category, subCategory, activeCurrency())) {
            page = target;
            hideBuyPanel();
            refresh();
        }
    }

    private void refresh() {
        refreshWallet();
        boolean discounts = category == DISCOUNTS;
        discountNote.setVisible(discounts);
        for (int i = 0; i < currencyButtons.size(); i++) {
            ShopArtButton item = currencyButtons.get(i);
            item.selected(money == CURRENCIES[i]);
            item.setVisible(!discounts);
        }
        pageBacking.setVisible(!discounts);
        pageLabel.setVisible(!discounts);
        previous.setVisible(!discounts);
        next.setVisible(!discounts);
        int pages = shop.catalogPages(category, subCategory, activeCurrency());
        // Clamps the page when the page count has shrunk since the last draw. For example, page
        // index 4 with 3 pages becomes 2.
        page = Math.min(page, pages - 1);
        List<ShopCatalogOffer> visible = shop.catalogPage(category, subCategory, activeCurrency(), page);
        // Cards beyond the number of offers on the page are hidden and keep their previous
        // content.
        for (int i = 0; i < cards.length; i++) {
            cards[i].setVisible(i < visible.size());
            if (i < visible.size()) cards[i].show(visible.get(i));
        }
        ShopUseCase.CatalogState state = shop.catalogState();
        empty.setVisible(visible.isEmpty());
        // LOADING and FAILED take priority. Only otherwise does the text depend on whether the
        // discount category is selected.
        empty.setText(state == ShopUseCase.CatalogState.LOADING ? "Загрузка товаров…"
                : state == ShopUseCase.CatalogState.FAILED ? "Не удалось загрузить магазин. Повторите запрос."
                : discounts ? "Сейчас нет товаров со скидкой." : "В этой категории нет товаров за выбранную валюту.");
        retry.setVisible(state == ShopUseCase.CatalogState.FAILED);
        pageLabel.setText((page + 1) + " / " + pages);
        // With a single page both arrows are disabled, because page 0 is also the last page.
        previous.disabled(page == 0);
        next.disabled(page >= pages - 1);
    }

    private void buy(ShopCatalogOffer offer) {
        // A null offer or any state other than READY leaves the panel closed. toFront draws the
        // panel above the cards.
        if (offer != null && shop.catalogState() == ShopUseCase.CatalogState.READY) {
            buyPanel.show(offer);
            buyPanel.setVisible(true);
            buyPanel.toFront();
        }
    }

    public void showBuyForFirstOffer() {
        // Opens the buy panel for the first offer on the current page, as a click on its card would.
        List<ShopCatalogOffer> visible = shop.catalogPage(category, subCategory, activeCurrency(), page);
        if (!visible.isEmpty()) buy(visible.get(0));
    }

    public void hideBuyPanel() {
        // The null check lets this run safely before buyPanel is assigned.
        if (buyPanel != null) buyPanel.setVisible(false);
    }

    @Override
    public void center(float width, float height) {
        // Centres the window using its scaled size. For width 1920 the scaled width is 1000 ×
        // 0.732 = 732, so x = round((1920 − 732) / 2) = 594.
        setPosition(Math.round((width - getWidth() * getScaleX()) * 0.5f), Math.round((height - getHeight() * getScaleY()) * 0.5f));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The use case advances only while the window is visible.
        if (isVisible()) shop.tick(delta);
    }

    static Drawable currencyIcon(UiSkin ui, int type) {
        return ui.image(PACK, "currency-icon-" + type);
    }

    /**
     * Inserts a space before each group of three digits counted from the right. For example,
     * 1234567 becomes "1 234 567", while 999 has no space.
     */
    static String number(long value) {
        String digits = String.valueOf(value);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) result.append(' ');
            result.append(digits.charAt(i));
        }
        return result.toString();
    }

    public interface Panels {
        void openPayment();

        void openVip();
    }
}
