/*
 * One shop slot, sized and laid out from the "shopItem" sprite: a frame, an item icon, name, price
 * and daily-limit labels, and a buy button. show binds an offer together with the player's current
 * credits. A null offer hides the cell and clears the icon. Otherwise the labels are filled, and
 * the buy button is enabled only when the offer is enabled, has purchases left today and the
 * credits cover the price. Pressing buy sends the bound offer's shop item id to the use case.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgShopOffer;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** One shop slot; taps hand the offer to the use-case. */
final class GmgShopCell extends Group {

    private final GameDataRepository gameData;
    private final ItemCell icon;
    private final GlowLabel name;
    private final GlowLabel price;
    private final GlowLabel limit;
    private final PackButton buy;
    /**
     * Null while the slot is empty; the buy action checks it before calling the use case.
     */
    private GmgShopOffer offer;

    GmgShopCell(UiSkin ui, String pack, UiLayout layout, GameDataRepository gameData, GmgUseCase gmg) {
        this.gameData = gameData;
        UiLayout.Sprite cell = layout.sprite("shopItem");
        setSize(cell.width(), cell.height());
        setTouchable(Touchable.childrenOnly);

        Image frame = new Image(ui.image(pack, "shopItem"));
        frame.setBounds(0, 0, getWidth(), getHeight());
        frame.setTouchable(Touchable.disabled);
        addActor(frame);

        UiLayout.Slot iconSlot = cell.slot("icon");
        // The conversion below treats the icon as 46 high; for example, a slot topY of 10 in a
        // cell 100 high puts the icon's bottom edge at 100 − 10 − 46 = 44.
        icon = new ItemCell(ui, gameData);
        /** The slot is top-anchored; actors are bottom-anchored, so convert once here. */
        icon.setPosition(iconSlot.x(), getHeight() - iconSlot.topY() - 46f);
        addActor(icon);

        name = label(ui, cell.label("nameTxt"), Align.center);
        /** The shop shows item names, so the label uses the item-name font scope. */
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        price = label(ui, cell.label("priceTxt"), Align.center);

        UiLayout.Slot limitSlot = cell.slot("limit");
        limit = new GlowLabel("", ui.skin(), "gray");
        limit.setAlignment(Align.left);
        // The same top-to-bottom flip as the icon, here for a 16-high label that runs the full
        // cell width starting at the slot's x.
        limit.setBounds(limitSlot.x(), getHeight() - limitSlot.topY() - 16f, getWidth(), 16f);
        limit.setTouchable(Touchable.disabled);
        addActor(limit);

        /** The spec button runs from the cell's bottom edge, not the window's origin. */
        UiLayout.Button spec = cell.button("buyBtn");
        buy = new PackButton(ui, pack, "buyBtn", spec.frames(), false,
                () -> {
                    if (offer != null) {
                        gmg.buy(offer.shopItemId());
                    }
                });
        buy.setBounds(spec.x(), spec.y(), spec.width(), spec.height());
        addActor(buy);
    }

    private GlowLabel label(UiSkin ui, UiLayout.Label spec, int alignment) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(alignment);
        // Label specs, like the button spec, are already bottom-up and relative to the cell, so
        // they are used without conversion.
        label.setBounds(spec.x(), spec.y(), spec.width(), spec.height());
        label.setColor(spec.color());
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    void show(GmgShopOffer offer, long credits) {
        this.offer = offer;
        setVisible(offer != null);
        if (offer == null) {
            // Clearing the icon stops a hidden cell from keeping the previous item.
            icon.show(null, 0);
            return;
        }
        ItemConfig item = gameData.item(offer.itemId());
        // offer.num() is passed as the icon's count.
        icon.show(item, offer.num());
        // An item without config gets an empty name, and the icon is still shown with the null
        // item.
        name.setText(item == null ? "" : item.name());
        price.setText(String.valueOf(offer.price()));
        // Only limited offers show the bought and limit counts; other offers get an empty text.
        limit.setText(offer.limited() ? "Куплено " + offer.dayBought() + "/" + offer.dayLimit() : "");
        // All three conditions must hold; for example, price 100 with 99 credits disables the
        // button, and so does leftToday 0, however many credits there are.
        buy.setDisabled(!(offer.enabled() && offer.leftToday() > 0 && credits >= offer.price()));
    }
}
