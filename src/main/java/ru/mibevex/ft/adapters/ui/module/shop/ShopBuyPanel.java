/*
 * Purchase dialog laid out from the "buy" sprite: an item cell with tooltip, a name, an editable
 * count, a total price and an optional VIP total. show loads one item's ids and unit prices and
 * resets the count to 1. The add and sub buttons, typing and setCount all recompute the totals
 * through updateTotal. OK closes the window and then passes the item id, shop type and count to
 * Actions.buy. Gift and unpack buttons are laid out but disabled.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Окно покупки из разметки `buy`: предмет, имя, счётчик и цены. */
final class ShopBuyPanel extends PackWindow {
    interface Actions {
        void buy(int shopItemId, int type, int count);
        void openVip();
    }

    private static final float ICON_INSET = 3f, ICON_SIZE = 40f;
    private static final float CELL_X = 19f, CELL_Y = 14f, CELL_SIZE = 46f;
    private static final float TOTAL_LABEL_X = 31f, TOTAL_LABEL_Y = 68f,
            TOTAL_LABEL_WIDTH = 48f, TOTAL_LABEL_HEIGHT = 18f;
    private static final float PRICE_X = 81f, PRICE_Y = 70f, VIP_PRICE_Y = 88f;
    private static final float VIP_MARK_X = 33f, VIP_MARK_Y = 91f;
    /**
     * At most three digits, so the count stays within 1..999 through setCount.
     */
    private static final int MAX_COUNT_DIGITS = 3;
    /**
     * A VIP price applies only to levels above this value.
     */
    private static final int VIP_NAME_LEVEL = 5;

    private final Actions actions; private final GameDataRepository tables;
    private final Image cell; private final Image icon = new Image(); private final GlowLabel name;
    private final ShopPrice price; private final ShopPrice vipPrice;
    private final Image vipMark;
    private final TextField count;

    /**
     * Filled by show; unitVipPrice is forced to 0 when no VIP price applies, which makes
     * updateTotal hide the VIP line.
     */
    private int shopItemId, shopType, moneyType, unitPrice, unitVipPrice;

    ShopBuyPanel(UiSkin ui, GameDataRepository tables, Actions actions, Runnable cancel) {
        super(ui, "shop", "buy", cancel); this.actions = actions; this.tables = tables;
        GlowLabel total = new GlowLabel("Итого:", ui.skin(), "default");
        total.setAlignment(Align.right);
        put(total, TOTAL_LABEL_X, TOTAL_LABEL_Y, TOTAL_LABEL_WIDTH, TOTAL_LABEL_HEIGHT);
        cell = new Image(ui.image("common", "itembg")); put(cell, CELL_X, CELL_Y, CELL_SIZE, CELL_SIZE);
        icon.setTouchable(Touchable.disabled); put(icon, CELL_X + ICON_INSET, CELL_Y + ICON_INSET, ICON_SIZE, ICON_SIZE);
        UiLayout.Sprite form = layout.sprite("buy");
        UiLayout.Label nameL = form.label("nameTxt"); name = new GlowLabel("", ui.skin(), "default");
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        name.setAlignment(Align.center); fromLayout(name, nameL.x(), nameL.y(), nameL.width(), nameL.height());
        UiLayout.Label countL = form.label("countTxt"); count = new TextField("1", ui.skin());
        count.setAlignment(Align.center); count.setMaxLength(MAX_COUNT_DIGITS);
        count.setTextFieldFilter(new TextField.TextFieldFilter() {
            // Only digits can be typed, so there is no sign, but the field can still be emptied,
            // which count() reads as 0.
            @Override public boolean acceptChar(TextField field, char c) { return c >= '0' && c <= '9'; }
        });
        count.setTextFieldListener(new TextField.TextFieldListener() {
            // Totals are recomputed on every keystroke.
            @Override public void keyTyped(TextField field, char ignored) { updateTotal(); }
        });
        fromLayout(count, countL.x(), countL.y(), countL.width(), countL.height());
        price = new ShopPrice(ui); put(price, PRICE_X, PRICE_Y, price.getWidth(), price.getHeight());
        vipPrice = new ShopPrice(ui);
        put(vipPrice, PRICE_X, VIP_PRICE_Y, vipPrice.getWidth(), vipPrice.getHeight());
        vipMark = new Image(); vipMark.setTouchable(Touchable.disabled);
        put(vipMark, VIP_MARK_X, VIP_MARK_Y, 0, 0);

        button(form, "addBtn", new Runnable() { public void run() { setCount(count() + 1); } });
        button(form, "subBtn", new Runnable() { public void run() { setCount(count() - 1); } });
        button(form, "okBtn", new Runnable() { public void run() { confirm(); } });
        button(form, "cancelBtn", new Runnable() { public void run() { close(); } });
        button(form, "vipBtn", new Runnable() { public void run() { ShopBuyPanel.this.actions.openVip(); } });
        // Gift and unpack keep empty actions and are disabled at half alpha; only gift gets a
        // tooltip explaining why.
        PackButton gift = button(form, "giveBtn", new Runnable() { public void run() { } });
        gift.setDisabled(true); gift.getColor().a = 0.5f;
        gift.addListener(HudTooltip.text(ui, "Подарок другу выключен в самой игре."));
        PackButton unpack = button(form, "delBtn", new Runnable() { public void run() { } });
        unpack.setDisabled(true); unpack.getColor().a = 0.5f;
    }

    /** Ставит актёра по координатам разметки, округляя позицию. */
    private <T extends Actor> T fromLayout(T actor, float x, float y,
                                           float width, float height) {
        // The position is rounded to whole pixels; the size is kept as given.
        actor.setBounds(Math.round(x), Math.round(y), width, height); addActor(actor); return actor;
    }

    private PackButton button(UiLayout.Sprite form, String id, Runnable action) {
        UiLayout.Button data = form.button(id);
        PackButton button = new PackButton(ui, "shop", id, data.frames(), false, action);
        button.setBounds(Math.round(data.x()), Math.round(data.y()), data.width(), data.height());
        addActor(button); return button;
    }

    void show(int id, int type, ItemConfig item, int currency, int price, int vipPrice,
              boolean limited, int level) {
        shopItemId = id; shopType = type; moneyType = currency; unitPrice = price; unitVipPrice = vipPrice;
        ItemTooltip.attach(cell, ui, tables, item);
        if (item == null) { icon.setDrawable(null); name.setText(""); }
        else { icon.setDrawable(ui.icon("item", item.icon())); name.setText(item.name()); }
        // The VIP price is shown only for limited items above level 5 with a positive VIP price;
        // e.g. level 6 with vipPrice 80 shows it, and level 5 never does.
        boolean hasVipPrice = limited && level > VIP_NAME_LEVEL && vipPrice > 0;
        // The level's mark image is loaded either way and only dimmed to half alpha when no VIP
        // price applies.
        vipMark.setDrawable(ui.image("common", "vip-" + level));
        vipMark.setSize(vipMark.getPrefWidth(), vipMark.getPrefHeight());
        // Converts VIP_MARK_Y, measured from the top, into scene2d's bottom-up y using the mark's
        // own height; x is kept from the earlier put.
        vipMark.setPosition(vipMark.getX(), getHeight() - VIP_MARK_Y - vipMark.getHeight());
        vipMark.getColor().a = hasVipPrice ? 1f : 0.5f;
        if (!hasVipPrice) unitVipPrice = 0;
        setCount(1);
    }

    /**
     * Clamps to 1..(10^3 − 1) = 999, so add at 999 stays at 999 and sub at 1 stays at 1.
     */
    private void setCount(int value) { count.setText(String.valueOf(Math.min((int) Math.pow(10, MAX_COUNT_DIGITS) - 1, Math.max(1, value)))); updateTotal(); }

    /**
     * Empty or unparsable text gives 0 instead of throwing.
     */
    private int count() { try { return Integer.parseInt(count.getText().trim()); } catch (NumberFormatException e) { return 0; } }

    private void updateTotal() {
        // An empty field still shows the single-unit price, because a count of 0 is shown as 1
        // here.
        int value = Math.max(1, count());
        price.set(moneyType, unitPrice * value);
        if (unitVipPrice > 0) vipPrice.set(moneyType, unitVipPrice * value); else vipPrice.hide();
    }

    /**
     * Reads the raw count, so an empty field (0) buys nothing rather than one unit as the total
     * suggests; the window closes before the purchase is requested.
     */
    private void confirm() { int value = count(); if (value < 1) return; close(); actions.buy(shopItemId, shopType, value); }
}
