/*
 * Builds the common shop card: the constructor sizes the group to a sprite from the "shop" layout,
 * then adds a frame, a price caption, an item cell with its icon, an item name, two ShopPrice
 * displays and a buy button. Actors added later draw over earlier ones. Subclasses fill the card
 * through showItem and addVipMark and place their own actors with put, which takes top-origin
 * coordinates, or fromLayout, which takes coordinates already in the group's bottom-origin space.
 * The frame and icon ignore touches, so input reaches the cell that carries the tooltip.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

abstract class ShopCardBase extends Group {
    /**
     * Shared by the layout lookup, the frame image, the VIP badge and the buy button, so all of
     * them resolve from the same pack.
     */
    static final String PACK = "shop";
    /**
     * A top-origin y, like the other put positions here: the return price sits 18 units below the
     * main price row at PRICE_Y.
     */
    private static final float RETURN_Y = 43f;
    private static final float PRICE_X = 87f, PRICE_Y = 25f;
    private static final float VIP_MARK_X = 3f;
    /**
     * An inset of 3 on each side leaves 46 - 2 * 3 = 40, which is ICON_SIZE, so the icon is
     * centred in the cell.
     */
    private static final float CELL_X = 5f, CELL_Y = 25f, CELL_SIZE = 46f, ICON_INSET = 3f, ICON_SIZE = 40f;
    private static final float PRICE_LABEL_X = 44f, PRICE_LABEL_Y = 27f;
    private static final float PRICE_LABEL_WIDTH = 42f, PRICE_LABEL_HEIGHT = 15f;
    static final float MARK_LABEL_X = 53f;
    static final float MARK_LABEL_Y = 46.25f;

    protected final UiSkin ui;
    protected final UiLayout layout;
    protected final UiLayout.Sprite sprite;
    protected final ShopPrice price;
    protected final ShopPrice back;
    protected final PackButton buy;
    private final GameDataRepository tables;
    private final Image cell, icon = new Image();
    private final GlowLabel name;

    ShopCardBase(UiSkin ui, GameDataRepository tables, String pack, Runnable onBuy) {
        this.ui = ui;
        this.tables = tables;
        layout = ui.layout(PACK);
        sprite = layout.sprite(pack);
        // The size must be set before any put call, because put flips y against getHeight(); with
        // height 0 every actor would land below the card.
        setSize(sprite.width(), sprite.height());
        var frame = new Image(ui.image(PACK, pack));
        frame.setBounds(0, 0, getWidth(), getHeight());
        // The frame covers the whole card, so it must not swallow touches meant for the cell and
        // the button.
        frame.setTouchable(Touchable.disabled);
        addActor(frame);
        var priceLabel = new GlowLabel("Цена:", ui.skin(), "default");
        priceLabel.setAlignment(Align.right);
        put(priceLabel, PRICE_LABEL_X, PRICE_LABEL_Y, PRICE_LABEL_WIDTH, PRICE_LABEL_HEIGHT);
        cell = new Image(ui.image("common", "itembg"));
        put(cell, CELL_X, CELL_Y, CELL_SIZE, CELL_SIZE);
        icon.setTouchable(Touchable.disabled);
        put(icon, CELL_X + ICON_INSET, CELL_Y + ICON_INSET, ICON_SIZE, ICON_SIZE);
        var nameStyle = sprite.label("nameTxt");
        name = new GlowLabel("", ui.skin(), "default");
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        name.setAlignment(Align.center);
        // Long item names are cut with an ellipsis instead of spilling past the layout width.
        name.setEllipsis(true);
        // The layout's nameTxt box is used unflipped, unlike the hard-coded top-origin constants.
        fromLayout(name, nameStyle.x(), nameStyle.y(), nameStyle.width(), nameStyle.height());
        price = new ShopPrice(ui);
        // ShopPrice is placed at its own current size, which put also uses to flip the y
        // coordinate.
        put(price, PRICE_X, PRICE_Y, price.getWidth(), price.getHeight());
        back = new ShopPrice(ui);
        put(back, PRICE_X, RETURN_Y, back.getWidth(), back.getHeight());
        var buyPlace = sprite.button("buyBtn");
        buy = new PackButton(ui, PACK, "buyBtn", buyPlace.frames(), false, onBuy);
        // The button takes its frames and bounds from the layout's buyBtn entry, and onBuy runs
        // when it is pressed.
        fromLayout(buy, buyPlace.x(), buyPlace.y(), buyPlace.width(), buyPlace.height());
    }

    /** Shows the item in the standard 46×46 cell (graphic drawn in the 40×40 inset) and binds the
     *  shared item tooltip. Pass null to clear. */
    protected final void showItem(ItemConfig item) {
        // The tooltip is rebound before the null check, so clearing the card also rebinds the
        // cell's tooltip with a null item.
        ItemTooltip.attach(cell, ui, tables, item);
        if (item == null) {
            icon.setDrawable(null);
            name.setText("");
            return;
        }
        icon.setDrawable(ui.icon("item", item.icon()));
        name.setText(item.name());
    }

    /** Adds the VIP badge at the left edge, flashY measured from the top. */
    protected final Image addVipMark(float flashY) {
        var mark = new Image(ui.image(PACK, "markVip"));
        mark.setTouchable(Touchable.disabled);
        // The badge keeps its image's preferred size, and put flips flashY against that height.
        put(mark, VIP_MARK_X, flashY, mark.getPrefWidth(), mark.getPrefHeight());
        return mark;
    }

    protected final <T extends Actor> T fromLayout(T actor, float x, float y, float width, float height) {
        // Only the position is rounded to whole units; the width and height pass through
        // unchanged.
        actor.setBounds(Math.round(x), Math.round(y), width, height);
        addActor(actor);
        return actor;
    }

    protected final <T extends Actor> T put(T actor, float flashX, float flashY, float width, float height) {
        // Flips a top-origin y into libGDX's bottom-origin space: for a card 100 high, flashY 25
        // and height 46 give y = 100 - 25 - 46 = 29.
        actor.setBounds(Math.round(flashX), Math.round(getHeight() - flashY - height), width, height);
        addActor(actor);
        return actor;
    }
}
