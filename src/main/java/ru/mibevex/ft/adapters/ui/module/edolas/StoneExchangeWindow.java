/*
 * Shows a window of rune exchange offers, one row each with rune icon, name, description, price
 * and an exchange button, under a header with the player's gold and shard counts. The constructor
 * builds every row once from the game data's offer list, then refresh fills the header and enables
 * or greys each row's button by the last stage in the held Act1State. showState, showStats and
 * showBag replace or re-read data and call refresh again. A row's button runs exchange, which
 * checks the offer with Act1Plan, then either raises an alert or asks for confirmation before
 * calling act1.exchange.
 */
package ru.mibevex.ft.adapters.ui.module.edolas;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.Act1State;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.StoneExchangeOffer;
import ru.mibevex.ft.domain.service.Act1Plan;

public final class StoneExchangeWindow extends PackWindow {

    private static final String PACK = "stoneExchange";
    private static final String COMMON = "common", CELL = "cell", BUTTON = "btn";
    private static final String BUTTON_CAPTION = "Обмен";
    private static final String TITLE = "Обмен рун";
    private static final String SHARD_NAME = "Часть руны";
    private static final String LOCKED = "Этот этап недоступен";
    private static final String CONFIRM = "Обменять %d осколков руны на «%s»?";
    private static final String PRICE = "Требовать %d";
    private static final String PRICE_TIP = "Требовать %d %s";
    private static final float/* px */ CLOSE_X = 616f, CLOSE_Y = 20f;
    private static final float/* px */ TITLE_X = 255f, TITLE_Y = 8f, TITLE_WIDTH = 150f, TITLE_HEIGHT = 27f;
    private static final float/* px */ MONEY_Y = 42f, MONEY_HEIGHT = 18f, MONEY_TEXT_WIDTH = 78f, MONEY_TEXT_DX = 25f;
    private static final float/* px */ GOLD_X = 26f, SHARD_X = 150f;
    private static final float/* px */ LIST_X = 19f, LIST_Y = 66f, LIST_WIDTH = 623f, LIST_HEIGHT = 353f;
    private static final float DISABLED_ALPHA = 0.5f;
    private static final float/* px */ INFO_Y = 6f, INFO_HEIGHT = 67f;
    private static final int MONEY_CHARS = 11;
    /**
     * Item id counted in bag 0 as a shard; it is also looked up to get the shard display name.
     */
    private static final int SHARD_ITEM = 311;

    private final Act1UseCase act1;
    private final BagUseCase bags;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;
    private final String shardName;
    private final Table list = new Table();
    private final Label goldValue, shardValue;
    private final TextTooltip goldTip, shardTip;
    private final ScrollPane pane;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Held between calls and read by refresh and exchange; never null, because both the
     * constructor and showState replace a missing value with a new Act1State.
     */
    private Act1State state;
    /**
     * Stays 0 until showStats supplies stats, and is reset to 0 when stats are null.
     */
    private int gold;

    public StoneExchangeWindow(UiSkin ui, Act1UseCase act1, BagUseCase bags, GameDataRepository gameData,
            ConfirmWindow.Ask confirm, Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.act1 = act1;
        this.bags = bags;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;
        // With no use case the window starts from an empty state, so refresh can call state.last()
        // without a null check.
        state = act1 == null ? new Act1State() : act1.state();
        var shard = gameData.item(SHARD_ITEM);
        shardName = shard == null ? SHARD_NAME : shard.name();

        addClose(CLOSE_X, CLOSE_Y);

        var title = new CaptionLabel(TITLE, ui.skin(), true);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        put(title, TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT);

        goldValue = money("iconGold", GOLD_X);
        goldTip = HudTooltip.text(ui, "");
        goldValue.addListener(goldTip);

        shardValue = money("iconfuwen", SHARD_X);
        shardTip = HudTooltip.text(ui, "");
        shardValue.addListener(shardTip);

        // The list scrolls only vertically, keeps its scroll bars visible and does not bounce past
        // either end.
        pane = new ScrollPane(list, ui.skin(), "bare");
        pane.setScrollingDisabled(true, false);
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);

        list.top().left();
        put(pane, LIST_X, LIST_Y, LIST_WIDTH, LIST_HEIGHT);

        // Rows must exist before refresh, because refresh gates only the rows already in the list.
        buildRows();
        refresh();
    }

    private void buildRows() {
        // Each row gets a bottom space of rowStep minus its own height, so rows sit on a fixed
        // pitch; with a step of 80 and a row 72 high the gap is 8 px.
        var step = layout.rowStep();
        for (var offer : gameData.stoneExchangeOffers()) {
            var row = new Row(offer);
            rows.add(row);
            list.add(row).size(row.getWidth(), row.getHeight()).spaceBottom(step - row.getHeight()).row();
        }
    }

    /**
     * Places the icon at x and its value label MONEY_TEXT_DX to the right on the same line; gold
     * text starts at 26 + 25 = 51 and shard text at 175, each 78 px wide, with an ellipsis for
     * overflow.
     */
    private Label money(String icon, float x) {
        var image = new Image(ui.image(COMMON, icon));
        image.setTouchable(Touchable.disabled);
        put(image, x, MONEY_Y, image.getPrefWidth(), image.getPrefHeight());
        var value = new GlowLabel("0", ui.skin(), "default");
        value.setAlignment(Align.left);
        value.setEllipsis(true);
        put(value, x + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
        return value;
    }

    public void showState(Act1State state) {
        this.state = state == null ? new Act1State() : state;
        refresh();
    }

    public void showStats(PlayerStats stats) {
        gold = stats == null ? 0 : stats.gold();
        refresh();
    }

    /**
     * Only bag type 0 leads to a refresh, since shards are counted only there; the passed bag
     * isn't read further, and refresh fetches bag 0 again through bags.
     */
    public void showBag(Bag bag) {
        if (bag == null || bag.type() != 0)
            return;
        refresh();
    }

    public void scrollToBottom() {
        // validate lays out the content first so getMaxY reflects the current list height;
        // updateVisualScroll then jumps there at once instead of animating.
        pane.validate();
        pane.setScrollY(pane.getMaxY());
        pane.updateVisualScroll();
    }

    /**
     * Returns 0 when there is no bag service or no bag 0.
     */
    private int shards() {
        if (bags == null)
            return 0;
        var bag = bags.bag(0);
        if (bag == null)
            return 0;
        int count = 0;
        for (var item : bag.items())
            if (item != null && item.itemId() == SHARD_ITEM)
                count += Math.max(1, item.num());
        return count;
    }

    @Override
    public void close() {
        // Reports the exchange screen as closed before the window itself closes; without a use
        // case only the window closes.
        if (act1 != null)
            act1.close(Act1Screen.EXCHANGE);
        super.close();
    }

    private void refresh() {
        // Shards are recounted on each refresh; the labels show the value cut to MONEY_CHARS,
        // while the tooltips carry the full number.
        int shards = shards();
        goldValue.setText(MoneyText.fit(gold, MONEY_CHARS));
        HudTooltip.setText(goldTip, "Золото: " + gold);
        shardValue.setText(MoneyText.fit(shards, MONEY_CHARS));
        HudTooltip.setText(shardTip, shardName + ": " + shards);
        for (var row : rows)
            row.gate(state.last());
    }

    private void exchange(StoneExchangeOffer offer) {
        int shards = shards();
        // Refusal depends on the current shard count, the offer's cost and tower, and the last
        // stage reached; anything but NONE ends here with an alert.
        var refusal = Act1Plan.exchangeRefusal(shards, offer.costCount(), offer.convertTower(), state.last());
        if (refusal != Act1Plan.Refusal.NONE) {
            say(refusal, offer, shards);
            return;
        }
        // Without a confirm dialog the exchange is silently skipped.
        if (confirm == null)
            return;
        confirm.ask("STONE_EXCHANGE", CONFIRM.formatted(offer.costCount(), runeName(offer)),
                () -> act1.exchange(offer.id(), shards(), offer.costCount(), offer.convertTower()));
    }

    private void say(Act1Plan.Refusal refusal, StoneExchangeOffer offer, int shards) {
        if (alert == null)
            return;
        // LOCKED gets its own message; every other refusal is reported as a shortage, for example
        // "need 10, have 4".
        if (refusal == Act1Plan.Refusal.LOCKED) {
            alert.accept(LOCKED);
            return;
        }
        alert.accept("Не хватает осколков руны: нужно " + offer.costCount() + ", есть " + shards);
    }

    private String runeName(StoneExchangeOffer offer) {
        var item = gameData.item(offer.runeItemId());
        // Prefers the item name from game data and falls back to the name carried by the offer.
        return item == null ? offer.runeName() : item.name();
    }

    // Collapses whitespace runs into single spaces and drops leading and trailing whitespace.
    private static String oneLine(String text) {
        if (text == null || text.isEmpty())
            return "";
        var out = new StringBuilder(text.length());
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                // Whitespace seen before any kept character never sets the flag, so leading runs
                // vanish; a pending space is written only before the next kept character, so
                // trailing runs vanish too, turning " a \n b " into "a b".
                if (out.length() > 0)
                    space = true;
                continue;
            }
            if (space) {
                out.append(' ');
                space = false;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * One offer's cell, sized from the layout's cell sprite; childrenOnly lets the button and
     * price label take touches while the group itself does not.
     */
    private final class Row extends Group {
        private final StoneExchangeOffer offer;
        private final PackButton button;
        private final Label buttonCaption;

        Row(StoneExchangeOffer offer) {
            this.offer = offer;
            var spec = layout.sprite(CELL);
            setSize(spec.width(), spec.height());
            setTouchable(Touchable.childrenOnly);

            var bg = new Image(ui.image(PACK, CELL));
            bg.setBounds(0, 0, getWidth(), getHeight());
            bg.setTouchable(Touchable.disabled);
            addActor(bg);

            var rune = gameData.item(offer.runeItemId());
            var slot = spec.slot("item");
            var cell = new ItemCell(ui, gameData);
            // The layout slot gives a top-based y; subtracting it and a fixed 46 px from the row
            // height converts it to scene2d's bottom-up y.
            cell.setPosition(Math.round(slot.x()), Math.round(getHeight() - slot.topY() - 46f));
            cell.show(rune, 1);
            addActor(cell);

            label(spec, "nameTxt", rune == null ? offer.runeName() : rune.name());
            var info = spec.label("infoTxt");
            // The description is flattened to one line and then wrapped to the info box, so line
            // breaks in the item text don't add blank lines.
            var desc = new GlowLabel(oneLine(rune == null ? "" : rune.desc()), ui.skin(), "default");
            desc.setAlignment(Align.left);
            desc.setWrap(true);
            desc.setTouchable(Touchable.disabled);
            // Only the x and width come from the layout; the box is fixed 6 px below the row top
            // and 67 px high.
            desc.setBounds(Math.round(info.x()), Math.round(getHeight() - INFO_Y - INFO_HEIGHT), info.width(),
                    INFO_HEIGHT);
            addActor(desc);
            var value = label(spec, "valueTxt", PRICE.formatted(offer.costCount()));
            // The label helper turns touch off, so the price is switched back on here to let its
            // tooltip respond.
            value.setTouchable(Touchable.enabled);
            value.addListener(HudTooltip.text(ui, PRICE_TIP.formatted(offer.costCount(), costName())));

            var button = spec.button(BUTTON);
            this.button = new PackButton(ui, PACK, BUTTON, button.frames(), false, () -> exchange(offer));
            this.button.setBounds(button.x(), button.y(), button.width(), button.height());
            addActor(this.button);
            buttonCaption = new GlowLabel(BUTTON_CAPTION, ui.skin(), "default");
            buttonCaption.setAlignment(Align.center);
            buttonCaption.setTouchable(Touchable.disabled);
            buttonCaption.setBounds(button.x(), button.y(), button.width(), button.height());
            addActor(buttonCaption);
        }

        /**
         * Names the cost item from game data, falling back to the shard name.
         */
        private String costName() {
            var item = gameData.item(offer.costItemId());
            return item == null ? shardName : item.name();
        }

        private Label label(UiLayout.Sprite spec, String name, String text) {
            var field = spec.label(name);
            var label = new GlowLabel(text, ui.skin(), "default");
            label.setAlignment(field.align());
            label.setEllipsis(true);
            label.setTouchable(Touchable.disabled);
            label.setBounds(Math.round(field.x()), Math.round(field.y()), field.width(), field.height());
            addActor(label);
            return label;
        }

        /**
         * Called on every refresh with the last stage reached; a locked row disables its button
         * and fades both button and caption to half alpha, and an unlocked one restores full
         * alpha.
         */
        void gate(int last) {
            boolean locked = Act1Plan.exchangeLocked(offer.convertTower(), last);
            button.setDisabled(locked);
            button.getColor().a = locked ? DISABLED_ALPHA : 1f;
            buttonCaption.getColor().a = locked ? DISABLED_ALPHA : 1f;
        }
    }
}
