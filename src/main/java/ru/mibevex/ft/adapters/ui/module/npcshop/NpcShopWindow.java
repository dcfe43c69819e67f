/*
 * Builds the regular NPC shop view: a money row, a grid of twelve offer cards and page buttons,
 * with a Namai panel that can take its place. The constructor lays out the close button, the money
 * row and the cards, registers each card with the ShopGestures it creates, then opens shop type 0.
 * show(type) rebuilds the page buttons from the shelf size and fills page 1. showPage then slices
 * that shelf into the cards and checks the matching button. showNamai and show toggle which set of
 * actors is visible, and namaiMode records the current choice.
 */
package ru.mibevex.ft.adapters.ui.module.npcshop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.NamaiShopUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NpcShopUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.NpcShopOffer;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.NpcShopShelf;

/**
 * The NPC shop window: a money row with the three wallets (gold, silver, honor),
 * a grid of offer cards with page buttons, and an optional Namai shop panel.
 */
public final class NpcShopWindow extends PackWindow {

    private static final String PACK = "npcshop";

    /** Money strip: icon + value, three slots, y measured down from the design top. */
    private static final float MONEY_Y = 58f;
    private static final float MONEY_HEIGHT = 18f;
    private static final float MONEY_TEXT_WIDTH = 70f;
    private static final float MONEY_TEXT_DX = 25f;
    /**
     * MONEY_X, MONEY_ICONS and MONEY_NAMES are index-aligned, and money and moneyTips are sized
     * from MONEY_X, so all of them must keep the same length and the gold, silver, honor order
     * that showStats fills.
     */
    private static final float[] MONEY_X = {43f, 140f, 237f};
    private static final String[] MONEY_ICONS = {"iconGold", "iconSilver", "iconzhaomu"};
    private static final String[] MONEY_NAMES = {"Золото", "Серебро", "Честь"};
    private static final int MONEY_CHARS = 10;
    /**
     * COLUMNS times ROWS gives the card count: 3 × 4 = 12 offers per page.
     */
    private static final int COLUMNS = 3;
    private static final int ROWS = 4;

    private static final float GRID_X = 44f;
    private static final float GRID_Y = 103f;
    private static final float STEP_X = 173f;
    private static final float STEP_Y = 69f;

    private static final float PAGE_Y = 416f;
    private static final float PAGE_X = 437f;
    private static final float PAGE_STEP = 35f;
    private static final String PAGE_BUTTON = "pageBtn";

    private static final float CLOSE_X = 560f;
    private static final float CLOSE_Y = 21f;

    private final NpcShopUseCase shop;
    private final ShopGestures gestures;

    private final Label[] money = new Label[MONEY_X.length];
    private final TextTooltip[] moneyTips = new TextTooltip[MONEY_X.length];
    private final NpcShopCard[] cards = new NpcShopCard[COLUMNS * ROWS];
    private final List<PackButton> pageButtons = new ArrayList<>();
    /**
     * Parallel to pageButtons: entry i is the page that button i opens, which showPage compares to
     * decide which button is checked.
     */
    private final List<Integer> pageTargets = new ArrayList<>();
    // Page buttons and their numbers, removed and rebuilt whenever a shop type is shown.
    private final List<Actor> pageActors = new ArrayList<>();

    private int type;
    private int page = 1;

    /** The three wallets and their icons: hidden while the Namai shop is shown. */
    private final List<Actor> moneyActors = new ArrayList<>();

    /** The Namai shop panel, set up by {@link #configureNamai}. */
    private NamaiShopPanel namai;
    private boolean namaiMode;

    public NpcShopWindow(UiSkin ui, NpcShopUseCase shop, GameDataRepository gameData, DragAndDrop itemDrag, Actor bag,
            ConfirmWindow.Ask confirm, ShopPanels panels, Runnable onClose) {
        super(ui, PACK, onClose);
        this.shop = shop;
        // NpcShopShelf::refusal serves as the purchase rule, and this window is the drop target
        // where items dragged from the bag are sold.
        this.gestures = new ShopGestures(ui, shop, gameData, NpcShopShelf::refusal, this, itemDrag, bag, confirm,
                panels);
        addClose(CLOSE_X, CLOSE_Y);
        addMoney();

        for (int i = 0; i < cards.length; i++) {
            var card = new NpcShopCard(ui, gameData, NpcShopCard.NPC_SHOP);
            // Cards fill row by row. For example, i = 4 gives column 1 and row 1, so x = 44 + 173
            // = 217 and y = 103 + 69 = 172.
            float x = GRID_X + (i % COLUMNS) * STEP_X;
            float y = GRID_Y + (i / COLUMNS) * STEP_Y;
            put(card, x, y, NpcShopCard.WIDTH, NpcShopCard.HEIGHT);
            gestures.addCard(card);
            cards[i] = card;
        }

        // Opens shop type 0 so the grid and page buttons are populated before configureNamai or
        // any later show call.
        show(0);
    }

    /** Builds the Namai shop panel, hidden until {@link #showNamai()}. */
    public void configureNamai(GameDataRepository data, NamaiShopUseCase shop, ConfirmWindow.Ask confirm,
            Consumer<String> alert) {
        namai = new NamaiShopPanel(ui, data, shop, confirm, alert);
        namai.setBounds(44f, 28f, 510f, 365f);
        namai.setVisible(false);
        addActor(namai);
    }

    public boolean isNamai() {
        return namaiMode;
    }

    /** Opens the Namai shop, hiding the regular shop's money, pages and cards. */
    public void showNamai() {
        namaiMode = true;
        for (Actor actor : moneyActors) actor.setVisible(false);
        for (Actor actor : pageActors) actor.setVisible(false);
        for (NpcShopCard card : cards) card.setVisible(false);
        // If configureNamai was never called, the regular shop is still hidden and namaiMode is
        // still set, but nothing replaces it.
        if (namai != null) {
            namai.setVisible(true);
            namai.refresh();
        }
    }

    /** Opens the shelf of shop {@code type} on its first page. */
    public void show(int type) {
        namaiMode = false;
        if (namai != null) namai.setVisible(false);
        // Page actors are not re-shown here because buildPageButtons removes the old ones and adds
        // fresh, visible ones.
        for (Actor actor : moneyActors) actor.setVisible(true);
        for (NpcShopCard card : cards) card.setVisible(true);
        this.type = type;
        // The page count comes from the size of the full shelf for this type, not from the current
        // page.
        buildPageButtons(NpcShopShelf.pages(shop.shelf(type).size()));
        showPage(1);
    }

    /** Feeds the wallets to the money row and to the purchase checks. */
    public void showStats(PlayerStats stats) {
        gestures.showStats(stats);
        // Without stats, every wallet reads 0, and gestures sees the same null, so its refusal
        // checks also use 0.
        long[] values = {
                stats == null ? 0 : stats.gold(),
                stats == null ? 0 : stats.silver(),
                stats == null ? 0 : stats.honor()
        };
        for (int i = 0; i < money.length; i++) {
            // MoneyText.fit limits the value to MONEY_CHARS characters, and the label also
            // ellipsizes, so a long amount still fits its 70-pixel slot.
            money[i].setText(MoneyText.fit(values[i], MONEY_CHARS));
            // The hover reads in full what the slot had to cut to keep its place
            // beside its icon.
            HudTooltip.setText(moneyTips[i], MONEY_NAMES[i] + ": " + values[i]);
        }
    }

    /** Slots the {@code page}-th group of offers into the grid. */
    public void showPage(int page) {
        this.page = page;
        List<NpcShopOffer> slice = NpcShopShelf.page(shop.shelf(type), page);
        for (int i = 0; i < cards.length; i++)
            cards[i].show(i < slice.size() ? slice.get(i) : null);
        // When no page buttons were built, this loop does nothing.
        for (int i = 0; i < pageButtons.size(); i++)
            pageButtons.get(i).setChecked(pageTargets.get(i) == page);
    }

    private void addMoney() {
        for (int i = 0; i < MONEY_X.length; i++) {
            var icon = new Image(ui.image("common", MONEY_ICONS[i]));
            icon.setTouchable(Touchable.disabled);
            put(icon, MONEY_X[i], MONEY_Y, icon.getPrefWidth(), icon.getPrefHeight());
            moneyActors.add(icon);

            var value = new GlowLabel("0", ui.skin(), "default");
            value.setAlignment(Align.left);
            value.setEllipsis(true);
            // The value sits MONEY_TEXT_DX to the right of its icon at the same top, so each
            // wallet reads as icon then number.
            put(value, MONEY_X[i] + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[i] = value;
            moneyActors.add(value);
            moneyTips[i] = HudTooltip.text(ui, MONEY_NAMES[i]);
            value.addListener(moneyTips[i]);
        }
    }

    private void buildPageButtons(int pages) {
        // The old buttons and numbers are detached from the window before the lists are cleared,
        // so switching types never leaves orphan buttons on screen.
        for (Actor actor : pageActors) actor.remove();
        pageActors.clear();
        pageButtons.clear();
        pageTargets.clear();
        // When the shelf needs no page buttons, the lists stay empty and only the cards show.
        if (!NpcShopShelf.pageButtons(pages)) return;

        // Buttons run right to left from PAGE_X.
        UiLayout.Sprite sprite = layout.sprite(PAGE_BUTTON);
        for (int i = 0; i < pages; i++) {
            // Button index i is mapped to the page it opens by NpcShopShelf.buttonPage. Each
            // lambda captures its own target, so a press calls showPage with that page.
            int target = NpcShopShelf.buttonPage(i, pages);
            // For example, with i = 2 the button sits at 437 − 2 × 35 = 367.
            float x = PAGE_X - i * PAGE_STEP;

            var button = new PackButton(ui, PACK, PAGE_BUTTON, sprite.frames(), true, () -> showPage(target));
            // The button is placed directly rather than through put. The sprite offsets are
            // applied, and its top-down PAGE_Y is flipped against the window height, while its
            // number label goes through put without the offsets.
            button.setBounds(Math.round(x + sprite.offsetX()),
                    Math.round(getHeight() - PAGE_Y - sprite.height() - sprite.offsetY()),
                    sprite.width(), sprite.height());
            addActor(button);
            var number = new GlowLabel(String.valueOf(target), ui.skin(), "default");
            number.setAlignment(Align.center);
            number.setTouchable(Touchable.disabled);
            put(number, x, PAGE_Y, sprite.width(), sprite.height());
            pageButtons.add(button);
            pageTargets.add(target);
            pageActors.add(button);
            pageActors.add(number);
        }
    }
}
