/*
 * Runs the purchase dialog for one catalog offer. show stores the offer, fills the title, icon,
 * tooltip and currency icon, resets the pack count to 1 and recalculates. The count field accepts
 * digits only, and its change listener calls refreshBalance on every edit, including edits made by
 * setText. refreshBalance derives the total, discount, item count, refund and error text from the
 * offer and the shop use case. confirm passes the typed quantity to shop.buy, and on success it
 * closes the panel through the same callback the cancel button uses.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.domain.usecase.ShopUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;

final class ShopCatalogBuyPanel extends Group {
    private final UiSkin ui;
    private final GameDataRepository tables;
    private final ShopUseCase shop;
    private final Runnable cancel;
    private final ShopLabel title, total, vipDiscount, packs, refund, error;
    private final ShopArtButton.Frame slot;
    private final Image icon, coin, returnCoin;
    private final TextField count;
    /**
     * Null until show is first called; refreshBalance and change return early while it is null.
     */
    private ShopCatalogOffer offer;

    ShopCatalogBuyPanel(UiSkin ui, GameDataRepository tables, ShopUseCase shop, Runnable cancel) {
        this.ui = ui;
        this.tables = tables;
        this.shop = shop;
        this.cancel = cancel;
        setName("shop-buy-panel");
        setSize(420, 338);
        // Children are drawn without a transform push, so the panel can't be rotated or scaled as
        // a unit.
        setTransform(false);
        var frame = ShopArtButton.frame(ui, "card", 13);
        frame.setBounds(0, 0, getWidth(), getHeight());
        frame.setTouchable(Touchable.disabled);
        addActor(frame);
        title = label("", 18, 284, 384, 42, Align.center);
        UiFontScopes.mark(title, UiFontScope.ITEM_NAMES);
        title.setStyle(ShopFonts.style(ui, 18));
        title.setWrap(true);
        slot = ShopArtButton.frame(ui, "slot", 7);
        // The slot accepts touches so the item tooltip attached in show can react; the icon over
        // it is disabled.
        slot.setTouchable(Touchable.enabled);
        slot.setBounds(24, 199, 72, 72);
        addActor(slot);
        icon = new Image();
        icon.setBounds(29, 204, 62, 62);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);
        label("Упаковок:", 112, 233, 138, 26, Align.left);
        // Copying the skin's TextFieldStyle lets the font be swapped without changing the shared
        // default style.
        var countStyle = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        countStyle.font = ShopFonts.style(ui, 20).font;
        count = new TextField("1", countStyle);
        count.setName("pack-count");
        // At most three digits, so the field holds at most 999, and Integer.parseInt in quantity
        // can't overflow.
        count.setMaxLength(3);
        count.setAlignment(Align.center);
        // With programmatic events on, setText from show and change also fires the listener below.
        count.setProgrammaticChangeEvents(true);
        // Only the digits 0-9 pass, but the field can still be emptied; quantity then reads it as
        // 0.
        count.setTextFieldFilter((field, character) -> character >= '0' && character <= '9');
        count.setBounds(251, 232, 74, 28);
        addActor(count);
        count.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {refreshBalance();}
        });
        button("-", 331, 232, 30, 28, () -> change(-1)).setName("shop-count-minus");
        button("+", 366, 232, 30, 28, () -> change(1)).setName("shop-count-plus");
        packs = label("", 112, 197, 279, 28, Align.left);
        packs.setName("shop-buy-items");
        label("Итого:", 24, 156, 77, 29, Align.left);
        coin = new Image();
        coin.setScaling(Scaling.fit);
        coin.setTouchable(Touchable.disabled);
        coin.setBounds(112, 158, 31, 27);
        addActor(coin);
        total = label("", 154, 154, 235, 31, Align.left);
        total.setName("shop-buy-total");
        total.setStyle(ShopFonts.style(ui, 24));
        vipDiscount = label("", 24, 124, 373, 27, Align.left);
        vipDiscount.setName("shop-vip-discount");
        vipDiscount.setIntegerGlyphs(false);
        vipDiscount.setColor(new Color(-907696641));
        refund = label("", 24, 91, 373, 27, Align.left);
        refund.setName("shop-buy-refund");
        refund.setIntegerGlyphs(false);
        returnCoin = new Image();
        returnCoin.setScaling(Scaling.fit);
        returnCoin.setName("shop-buy-refund-icon");
        returnCoin.setTouchable(Touchable.disabled);
        addActor(returnCoin);
        // A font change alters refund.getPrefWidth(), so the refund coin position computed in
        // refreshBalance has to be recalculated.
        UiFontScopes.onFontChanged(refund, this::refreshBalance);
        error = label("", 24, 49, 373, 38, Align.center);
        error.setName("shop-buy-error");
        error.setWrap(true);
        error.setFontScale(.875f);
        error.setIntegerGlyphs(false);
        error.setColor(new Color(-6124801));
        button("Купить", 55, 12, 143, 34, this::confirm).setName("shop-buy-confirm");
        // Cancel reuses the callback that confirm runs after a successful purchase.
        button("Отмена", 222, 12, 143, 34, cancel);
    }

    /**
     * Every panel label starts with the 16 style and the same tint and ignores touches; callers
     * then override the style or colour where needed.
     */
    private ShopLabel label(String value, float x, float y, float w, float h, int align) {
        var result = new ShopLabel(value, ShopFonts.style(ui, 16));
        result.setColor(new Color(-1721601));
        result.setAlignment(align);
        result.setTouchable(Touchable.disabled);
        result.setBounds(x, y, w, h);
        addActor(result);
        return result;
    }

    private ShopArtButton button(String text, float x, float y, float w, float h, Runnable action) {
        var result = new ShopArtButton(ui, text, "button", "button", action);
        result.buttonText();
        result.setBounds(x, y, w, h);
        addActor(result);
        return result;
    }

    void show(ShopCatalogOffer offer) {
        this.offer = offer;
        var item = tables.item(offer.itemId());
        title.setText(item == null ? "Предмет №" + offer.itemId() : item.name());
        icon.setDrawable(item == null ? null : ui.icon("item", item.icon()));
        ItemTooltip.attach(slot, ui, tables, item);
        coin.setDrawable(ShopWindow.currencyIcon(ui, offer.moneyType()));
        // libGDX's TextField.setText returns without an event when the text is unchanged, so when
        // the field already reads "1" only the explicit refreshBalance call below refreshes the
        // panel.
        count.setText("1");
        refreshBalance();
    }

    private int quantity() {
        // Any text that isn't a valid int, such as an empty field, counts as 0, which
        // refreshBalance then reports as out of range.
        try {return Integer.parseInt(count.getText());}
        catch (NumberFormatException e) {return 0;}
    }

    private void change(int step) {
        if (offer == null) return;
        // Clamps to 1..maximumCount, and the lower bound wins: with a maximum of 5 and text "5",
        // +1 gives min(5, 6) = 5; with an empty field, -1 gives max(1, -1) = 1.
        count.setText(String.valueOf(Math.max(1, Math.min(shop.maximumCount(offer), quantity() + step))));
    }

    void refreshBalance() {
        if (offer == null) return;
        int quantity = quantity();
        long amount = offer.totalPrice(quantity);
        total.setText(ShopWindow.number(amount));
        // The discount line shows for a daily discount or a VIP discount; otherwise it is hidden,
        // though its text is still updated.
        vipDiscount.setVisible(offer.dailyDiscount() || offer.hasVipDiscount());
        vipDiscount.setText((offer.dailyDiscount() ? "Скидка дня " + offer.discountPercent() + "%: " : "Скидка VIP: ")
                + ShopWindow.number(offer.totalDiscount(quantity)));
        // The cast to long comes before the multiply, so packNum * quantity is computed in long
        // arithmetic.
        packs.setText("Предметов: " + ShopWindow.number((long) offer.packNum() * quantity));
        refund.setVisible(offer.returnAmount() > 0);
        refund.setText("Возврат: " + ShopWindow.number((long) offer.returnAmount() * quantity));
        returnCoin.setVisible(offer.returnAmount() > 0 && offer.returnMoneyType() > 0);
        returnCoin.setDrawable(offer.returnMoneyType() > 0 ? ShopWindow.currencyIcon(ui, offer.returnMoneyType()) : null);
        // The coin follows the refund text: the label starts at x 24, so pref width + 31 leaves a
        // 7-unit gap; a 120-wide text puts the coin at x 151.
        returnCoin.setBounds(refund.getPrefWidth() + 31, 94, 31, 22);
        // The range check comes first, then the balance check in the offer's currency, so quantity
        // 0 shows the range message even when funds are short; an empty string clears the error.
        error.setText(quantity < 1 || quantity > shop.maximumCount(offer)
                ? "Укажите от 1 до " + shop.maximumCount(offer) + " упаковок."
                : amount > shop.balance(offer.moneyType()) ? "Недостаточно средств для покупки." : "");
    }

    private void confirm() {
        // The quantity is read fresh from the field; any result other than SENT or STALE re-runs
        // refreshBalance so the error line reflects the current state.
        var result = shop.buy(offer, quantity());
        if (result == ShopUseCase.BuyResult.SENT) cancel.run();
        else if (result == ShopUseCase.BuyResult.STALE)
            error.setText("Товары изменились. Откройте магазин снова.");
        else refreshBalance();
    }
}
