/*
 * Shows the guild shop as a paged three-by-three grid of offer cards, with silver and guild
 * donation readouts below it. Offers come from the shop use case's guild shelf. GuildShopShelf
 * does the page slicing, counter text and page bounds, so the window keeps only the current page
 * number. Card clicks and drags are handed to a ShopGestures instance, which also receives the
 * player stats. show resets to page one and redraws everything, while showStats and refreshGuild
 * redraw only the money row.
 */
package ru.mibevex.ft.adapters.ui.module.npcshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.shop.ShopPrice;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.domain.usecase.NpcShopUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.NpcShopOffer;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GuildShopShelf;

public final class GuildShopWindow extends PackWindow {
    private static final String PACK = "group_shop";
    private static final float CLOSE_X = 613;
    private static final float CLOSE_Y = 38;

    private static final float GRID_X = 63;
    private static final float GRID_Y = 245;
    private static final float STEP_X = 190;
    private static final float STEP_Y = 71;
    /**
     * Card geometry for this pack; it is package-visible, so other classes in the package can
     * reuse it.
     */
    static final NpcShopCard.Geometry CARD = new NpcShopCard.Geometry(PACK, 4, 4, null);

    private static final String LEFT = "leftBtn";
    private static final String RIGHT = "rightBtn";
    private static final String PAGE = "pageTxt";
    private static final Color PAGE_COLOR = new Color(0x996600ff);
    // Подъём счётчика страниц над точкой из макета
    private static final float PAGE_LIFT = 4;

    /**
     * Index 0 is silver and index 1 is donation, in the same order as MONEY_X, MONEY_TYPES and the
     * values in refreshMoney. addMoney reads all of these arrays with the same index, so they must
     * stay the same length.
     */
    private static final String[] MONEY_NAMES = {
            "Серебро",
            "Пожертвование гильдии",
    };
    private static final float[] MONEY_X = {50, 150};
    private static final float MONEY_Y = 82;
    private static final float MONEY_TEXT_DX = 25, MONEY_TEXT_WIDTH = 70, MONEY_HEIGHT = 18;
    /**
     * Limits the text shown on the label; the tooltip still carries the full, untrimmed number.
     */
    private static final int MONEY_CHARS = 10;
    private static final float DISABLED_ALPHA = 0.5f;

    // Типы валют для иконок: серебро и пожертвование гильдии.
    private static final int[] MONEY_TYPES = {
            38,
            45,
    };

    private final NpcShopUseCase shop;
    private final GuildUseCase guild;
    private final PackButton left, right;
    private final Label pageText;
    private final Label[] money = new Label[MONEY_X.length];
    private final TextTooltip[] moneyTips = new TextTooltip[MONEY_X.length];
    /**
     * Nine cards fill the three-by-three grid on each page.
     */
    private final NpcShopCard[] cards = new NpcShopCard[9];
    private final ShopGestures gestures;

    /**
     * Stays null until showStats is called, and refreshMoney shows 0 silver meanwhile.
     */
    private PlayerStats stats;
    /**
     * Page numbers start at 1; show resets the page to 1.
     */
    private int page = 1;

    public GuildShopWindow(UiSkin ui, NpcShopUseCase shop, GuildUseCase guild, GameDataRepository data, DragAndDrop drag,
                           Actor bag, ConfirmWindow.Ask confirm, ShopPanels panels, Runnable onClose) {
        super(ui, PACK, onClose);
        this.shop = shop;
        this.guild = guild;
        // Must exist before the card loop, because each card registers itself with it.
        this.gestures = new ShopGestures(ui, shop, data, GuildShopShelf::refusal, this, drag, bag, confirm, panels);
        addClose(CLOSE_X, CLOSE_Y);
        addMoney();

        for (int i = 0; i < cards.length; i++) {
            final NpcShopCard card = new NpcShopCard(ui, data, CARD);
            // Column is i % 3 and row is i / 3. For example, i = 4 gives column 1 and row 1, so
            // the card goes at x = 63 + 190 = 253, y = 245 + 71 = 316, with a fixed size of 162 by
            // 60.
            put(card, GRID_X + (i % 3) * STEP_X, GRID_Y + (i / 3) * STEP_Y, 162, 60);
            gestures.addCard(card);
            cards[i] = card;
        }

        left = new PackButton(ui, PACK, layout, LEFT, false, () -> turn(false));
        addActor(left);
        right = new PackButton(ui, PACK, layout, RIGHT, false, () -> turn(true));
        addActor(right);
        pageText = new Label("", ui.skin(), "titleWhite");
        pageText.setColor(PAGE_COLOR);
        pageText.setAlignment(Align.center);
        pageText.setTouchable(Touchable.disabled);
        place(pageText, PAGE);
        // Applied after place, because place sets the position from the layout point.
        pageText.setY(pageText.getY() + PAGE_LIFT);
        // Runs last, since refresh needs the cards, the arrows and pageText, and refreshMoney
        // needs the money labels.
        show();
    }


    public void show() { page = 1; refresh(); refreshMoney(); }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
        gestures.showStats(stats);
        refreshMoney();
    }

    public void refreshGuild() { refreshMoney(); }

    /**
     * The last page is recomputed from the current shelf size on each click. When the helper
     * returns the current page, as it does at an edge, nothing is redrawn.
     */
    private void turn(boolean forward) {
        final int last = GuildShopShelf.pages(shop.guildShelf().size());
        final int target = forward ? GuildShopShelf.next(page, last) : GuildShopShelf.previous(page);
        if (target == page) return;
        page = target;
        refresh();
    }

    private void refresh() {
        final List<NpcShopOffer> shelf = shop.guildShelf();
        final int last = GuildShopShelf.pages(shelf.size());
        final List<NpcShopOffer> offers = GuildShopShelf.page(shelf, page);
        for (int i = 0; i < cards.length; i++) {
            // Cards past the end of a short last page get null, which clears them.
            cards[i].show(i < offers.size() ? offers.get(i) : null);
        }
        pageText.setText(GuildShopShelf.counter(page, last));
        gate(left, GuildShopShelf.hasPrevious(page));
        gate(right, GuildShopShelf.hasNext(page, last));
    }

    private void addMoney() {
        for (int i = 0; i < MONEY_X.length; i++) {
            final Image icon = new Image(ui.image("common", ShopPrice.iconOf(MONEY_TYPES[i])));
            icon.setTouchable(Touchable.disabled);
            put(icon, MONEY_X[i], MONEY_Y, icon.getPrefWidth(), icon.getPrefHeight());
            final Label label = new GlowLabel("0", ui.skin(), "default");
            label.setAlignment(Align.left);
            label.setEllipsis(true);
            put(label, MONEY_X[i] + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[i] = label;
            moneyTips[i] = HudTooltip.text(ui, MONEY_NAMES[i]);
            label.addListener(moneyTips[i]);
        }
    }

    private void refreshMoney() {
        // Silver reads as 0 until stats arrive. When guild is null, contribute receives null
        // instead of a guild.
        final long[] values = {stats == null ? 0 : stats.silver(), GuildShopShelf.contribute(guild == null ? null : guild.myGuild())};
        for (int i = 0; i < values.length; i++) {
            money[i].setText(MoneyText.fit(values[i], MONEY_CHARS));
            HudTooltip.setText(moneyTips[i], MONEY_NAMES[i] + ": " + values[i]);
        }
    }

    /**
     * Besides disabling the button, this dims it to half opacity so the page edge is visible.
     */
    private static void gate(PackButton button, boolean enabled) {
        button.setDisabled(!enabled);
        button.getColor().a = enabled ? 1 : DISABLED_ALPHA;
    }
}
