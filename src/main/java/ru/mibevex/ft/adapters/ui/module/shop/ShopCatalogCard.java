/*
 * Shows one catalog offer as a fixed 226×166 tile. show binds the offer, looks up the item
 * definition for the title, icon and tooltip, sets the currency icon, and then fills the cost,
 * discount, refund and pack lines. Each of those lines is shrunk to fit its width by fit and refit
 * whenever its font changes. The discount and refund lines share one spot, and show lets the
 * refund appear only when there is no daily discount. The buy Runnable goes straight to the
 * button, and offer() exposes the bound offer to the caller.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;

final class ShopCatalogCard extends Group {
    static final float WIDTH = 226, HEIGHT = 166;
    private final UiSkin ui;
    private final GameDataRepository tables;
    private final ShopLabel title, cost, cashback, discount, pack;
    private final ShopArtButton.Frame slot;
    private final Image item = new Image(), coin = new Image(), returnCoin = new Image();
    private ShopCatalogOffer offer;

    ShopCatalogCard(UiSkin ui, GameDataRepository tables, Runnable buy) {
        this.ui = ui;
        this.tables = tables;
        setSize(WIDTH, HEIGHT);
        setTransform(false);
        // The group itself is never hit; only children with touch enabled, the slot and the buy
        // button, get input.
        setTouchable(Touchable.childrenOnly);
        var frame = ShopArtButton.frame(ui, "card", 10);
        frame.setBounds(0, 0, WIDTH, HEIGHT);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);
        title = text("", 8, 121, 210, 40, 1);
        UiFontScopes.mark(title, UiFontScope.ITEM_NAMES);
        title.setStyle(ShopFonts.style(ui, 18));
        title.setWrap(true);
        title.setAlignment(Align.center);
        // A 1-unit line drawn from the skin's "white" drawable with a tint, placed under the title
        // area.
        var divider = new Image(ui.skin().newDrawable("white", new Color(-1181402369)));
        divider.setBounds(12, 115, 202, 1);
        divider.setTouchable(Touchable.disabled);
        addActor(divider);
        slot = ShopArtButton.frame(ui, "slot", 7);
        slot.setBounds(10, 36, 80, 74);
        // Touch is enabled so the tooltip attached in show can react; the icon over it passes
        // touches through.
        slot.setTouchable(Touchable.enabled);
        addActor(slot);
        item.setScaling(Scaling.fit);
        item.setBounds(15, 41, 70, 64);
        item.setTouchable(Touchable.disabled);
        addActor(item);
        coin.setScaling(Scaling.fit);
        coin.setBounds(98, 84, 28, 28);
        coin.setTouchable(Touchable.disabled);
        addActor(coin);
        cost = text("", 131, 80, 86, 32, 1);
        cost.setName("shop-card-price");
        cost.setStyle(ShopFonts.style(ui, 24));
        // Each onFontChanged hook re-runs the matching refresh so fit can re-measure with the new
        // font.
        UiFontScopes.onFontChanged(cost, this::refreshCost);
        cashback = text("", 98, 53, 88, 24, 1);
        cashback.setName("shop-card-refund");
        // Same position as cashback; show keeps at most one of the two visible.
        discount = text("", 98, 53, 117, 24, 1);
        discount.setName("shop-card-discount");
        discount.setColor(new Color(-907696641));
        UiFontScopes.onFontChanged(discount, this::refreshDiscount);
        UiFontScopes.onFontChanged(cashback, this::refreshCashback);
        returnCoin.setScaling(Scaling.fit);
        returnCoin.setTouchable(Touchable.disabled);
        returnCoin.setBounds(187, 54, 28, 22);
        addActor(returnCoin);
        pack = text("", 10, 15, 134, 22, 1);
        pack.setStyle(ShopFonts.style(ui, 16));
        pack.setName("shop-card-pack");
        UiFontScopes.onFontChanged(pack, this::refreshPack);
        var button = new ShopArtButton(ui, "Купить", "button", "button", buy);
        button.buttonText();
        button.setBounds(148, 12, 67, 33);
        addActor(button);
    }

    /**
     * Every caller passes scale 1; fit later replaces the scale when text is too wide.
     */
    private ShopLabel text(String value, float x, float y, float w, float h, float scale) {
        var result = new ShopLabel(value, ShopFonts.style(ui, 16));
        result.setFontScale(scale);
        // Glyph positions are not rounded, which keeps text smooth at the fractional scales fit
        // produces.
        result.setIntegerGlyphs(false);
        result.setColor(new Color(-1191937));
        result.setBounds(x, y, w, h);
        result.setTouchable(Touchable.disabled);
        addActor(result);
        return result;
    }

    ShopCatalogOffer offer() {return offer;}

    void show(ShopCatalogOffer value) {
        offer = value;
        var definition = tables.item(value.itemId());
        title.setText(definition == null ? "Предмет №" + value.itemId() : definition.name());
        item.setDrawable(definition == null ? null : ui.icon("item", definition.icon()));
        ItemTooltip.attach(slot, ui, tables, definition);
        coin.setDrawable(ShopWindow.currencyIcon(ui, value.moneyType()));
        refreshCost();
        // A refund needs no daily discount, a positive amount and a positive currency type;
        // otherwise cashback and its coin stay hidden.
        boolean hasReturn = !value.dailyDiscount() && value.returnAmount() > 0 && value.returnMoneyType() > 0;
        discount.setVisible(value.dailyDiscount());
        // Without a daily discount the hidden discount label keeps its previous text.
        if (value.dailyDiscount()) refreshDiscount();
        cashback.setVisible(hasReturn);
        returnCoin.setVisible(hasReturn);
        // Refreshed even when hidden, so the text is current if the label shows again.
        refreshCashback();
        returnCoin.setDrawable(hasReturn ? ShopWindow.currencyIcon(ui, value.returnMoneyType()) : null);
        refreshPack();
    }

    private void refreshCost() {
        // The discounted price appears only under a daily discount; otherwise the base price does,
        // fitted into 86, the cost label's width.
        fit(cost, offer == null ? "" : ShopWindow.number(offer.dailyDiscount()
                ? offer.price()
                : offer.basePrice()), 86);
    }

    private void refreshDiscount() {
        // With 20% off a base of 1000, the text is "-20%, было " followed by
        // ShopWindow.number(1000).
        fit(discount, offer == null ? "" : "-" + offer.discountPercent() + "%, было " + ShopWindow.number(offer.basePrice()),
                discount.getWidth());
    }

    private void refreshCashback() {
        fit(cashback, offer == null ? "" : "Возврат: " + ShopWindow.number(offer.returnAmount()), 89);
    }

    private void refreshPack() {
        fit(pack, offer == null ? "" : "В упаковке: " + offer.packNum() + " шт.", pack.getWidth());
    }

    /**
     * The scale is reset to 1 before measuring so repeated calls don't compound the shrink: a
     * natural width of 120 in 86 gives a scale of about 0.717; text that already fits stays at 1.
     */
    private static void fit(ShopLabel label, String fullText, float width) {
        label.setText(fullText);
        label.setFontScale(1);
        float naturalWidth = label.getPrefWidth();
        if (naturalWidth > width) label.setFontScale(width / naturalWidth);
    }
}
