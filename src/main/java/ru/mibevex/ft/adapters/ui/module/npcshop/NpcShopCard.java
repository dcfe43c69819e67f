package ru.mibevex.ft.adapters.ui.module.npcshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.shop.ShopPrice;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.NpcShopOffer;

/**
 * One offer card: backing, item slot, item name and price.
 * The backing pack and the slot position come from the shop's {@link Geometry}.
 */
final class NpcShopCard extends Group {

    static final float WIDTH = 162f;
    static final float HEIGHT = 60f;

    // Text block, relative to the card: the item name may run onto a second line
    // above the price row.
    private static final float TEXT_X = 54f;
    /**
     * The name block spans 4 to 36 down from the top, so it ends just above the price row at 37.
     */
    private static final float NAME_Y = 4f;
    private static final float NAME_HEIGHT = 32f;
    /**
     * This is also the wrap width that lines() measures with. It must stay equal to the width the
     * name label is given, or the fit and the drawing disagree.
     */
    private static final float TEXT_WIDTH = 104f;
    private static final float PRICE_ROW_H = 17f;
    private static final float TEXT_PAD = 4f;
    // Lines the name may take before it is cut with an ellipsis.
    private static final int NAME_LINES = 2;
    /**
     * A single character, counted in the measure, so a cut name plus the ellipsis still fits.
     */
    private static final String ELLIPSIS = "\u2026";

    // Gap between the price row and the bottom of the card.
    private static final float PRICE_BOTTOM_GAP = 6f;
    /** The price row's top, measured down from the top of the card. */
    private static final float PRICE_Y = HEIGHT - PRICE_BOTTOM_GAP - PRICE_ROW_H;

    private static final String BACKING = "cardBg";

    /**
     * Where a shop's card art comes from and where its item slot sits on the card.
     */
    static final class Geometry {
        /** The pack the card backing is drawn from. */
        final String pack;
        /** The item slot's x on the card. */
        final float cellX;
        /** The item slot's y on the card, measured down from the top. */
        final float cellY;
        /** The hint the item tooltip shows. */
        final String buyHint;

        Geometry(String pack, float cellX, float cellY, String buyHint) {
            this.pack = pack;
            this.cellX = cellX;
            this.cellY = cellY;
            this.buyHint = buyHint;
        }
    }

    /**
     * The 46-pixel slot placed 6 from the top ends at 52, inside the 60-pixel card.
     */
    static final Geometry NPC_SHOP = new Geometry("npcshop", 6f, 6f, "Покупка");

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final Geometry geometry;

    private final ItemCell cell;
    private final Label name;
    private final ShopPrice price;
    private final GlyphLayout measure = new GlyphLayout();

    private NpcShopOffer offer;

    NpcShopCard(UiSkin ui, GameDataRepository gameData, Geometry geometry) {
        this.ui = ui;
        this.gameData = gameData;
        this.geometry = geometry;
        setSize(WIDTH, HEIGHT);

        var backing = new Image(ui.image(geometry.pack, BACKING));
        // Painted before the slot so the slot sits on top.
        backing.setTouchable(Touchable.disabled);
        put(backing, 0, 0, WIDTH, HEIGHT);

        // Slot frame drawn first, the cell on top.
        var frame = new Image(ui.image("common", "itembg"));
        frame.setTouchable(Touchable.disabled);
        put(frame, geometry.cellX, geometry.cellY, 46f, 46f);

        cell = new ItemCell(ui, gameData);
        put(cell, geometry.cellX, geometry.cellY, 46f, 46f);

        name = new GlowLabel("", ui.skin(), "default");
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        // Glyph widths change with the font, so the name is re-fitted rather than left cut for the
        // old font.
        UiFontScopes.onFontChanged(name, this::refreshName);
        name.setWrap(true);
        name.setAlignment(Align.topLeft);
        name.setTouchable(Touchable.disabled);
        put(name, TEXT_X, NAME_Y, TEXT_WIDTH, NAME_HEIGHT);

        price = new ShopPrice(ui);
        price.hide();
        // The price row's top is 60 - 6 - 17 = 37 down from the top. The 6-pixel bottom gap holds
        // only while the price's own height is 17.
        put(price, TEXT_X, PRICE_Y, price.getWidth(), price.getHeight());
    }

    NpcShopOffer offer() {
        return offer;
    }

    ItemCell cell() {
        return cell;
    }

    /** Binds the card to an offer, or to nothing when {@code null}. */
    void show(NpcShopOffer offer) {
        this.offer = offer;
        // A null offer, or an item id the game data does not know, leaves the slot empty with a
        // count of 0.
        ItemConfig item = offer == null ? null : gameData.item(offer.itemId());
        cell.show(item, offer == null ? 0 : offer.num());
        // Only a known item gets a tooltip.
        if (item != null)
            ItemTooltip.attach(cell, ui, gameData, item, offer.num(), geometry.buyHint);
        // This runs after the offer field is set, since refreshName reads that field.
        refreshName();
        if (offer == null) price.hide();
        else price.set(offer.moneyType(), offer.price());
    }

    /** Re-fits the name to the current offer and font. */
    private void refreshName() {
        ItemConfig item = offer == null ? null : gameData.item(offer.itemId());
        name.setText(item == null ? "" : fitName(item.name()));
    }

    /**
     * The name, cut word by word at spaces and ended with an ellipsis until it fits
     * in {@link #NAME_LINES} lines of the label's width.
     */
    private String fitName(String text) {
        if (lines(text) <= NAME_LINES) return text;
        String fitted = text;
        int blank;
        // The loop stops at a space at index 0, or when no space is left.
        while ((blank = fitted.lastIndexOf(' ')) > 0) {
            fitted = fitted.substring(0, blank).trim();
            if (lines(fitted + ELLIPSIS) <= NAME_LINES) return fitted + ELLIPSIS;
        }
        // A single word too long for two lines comes back uncut. Otherwise only the first word is
        // left, ended with an ellipsis.
        return fitted.equals(text) ? text : fitted + ELLIPSIS;
    }

    /** How many lines this card draws {@code text} into, measured the way it is drawn. */
    private int lines(String text) {
        // This uses the same font, width and wrapping as the label. With one colour, each wrapped
        // line is one run.
        measure.setText(name.getStyle().font, text, Color.WHITE, TEXT_WIDTH, Align.left, true);
        return measure.runs.size;
    }

    @SuppressWarnings("UnusedReturnValue")
    // The artist's y is top-down; the Group is bottom-up.
    private <T extends Actor> T put(T actor, float x, float y, float w, float h) {
        // Flips to bottom-up: a 46-high slot at 6 from the top lands at 60 - 6 - 46 = 8. Only the
        // position is rounded, not the size.
        actor.setBounds(Math.round(x), Math.round(HEIGHT - y - h), w, h);
        addActor(actor);
        return actor;
    }
}
