/*
 * Card for a regular shop offer. show keeps the offer so offer() can return it later, fills the
 * item through the base card and sets the price. It also toggles the return label, the refund
 * amount and the VIP mark from the offer's fields.
 */
package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.ShopOffer;

/**
 * One shop offer card: item, optional return/VIP marks and price.
 *
 * <p>Taps are reported through the callback given at creation.</p>
 */
final class ShopOfferCard extends ShopCardBase {

    private static final float VIP_MARK_Y = 73.35f;

    private final Image vipMark;
    private final Image returnLabel;
    /**
     * Null until show is first called; afterwards it holds the offer shown last.
     */
    private ShopOffer offer;

    ShopOfferCard(UiSkin ui, GameDataRepository tables, Runnable onBuy) {
        super(ui, tables, "item", onBuy);
        returnLabel = new Image(ui.image("shop", "returnLabel"));
        // With touch disabled, taps over the label pass through to the actors beneath it.
        returnLabel.setTouchable(Touchable.disabled);
        put(returnLabel, 53f, 46.25f, returnLabel.getPrefWidth(), returnLabel.getPrefHeight());

        vipMark = addVipMark(VIP_MARK_Y);
    }

    ShopOffer offer() {
        return offer;
    }

    void show(ShopOffer shown, ItemConfig item) {
        offer = shown;
        showItem(item);
        price.set(shown.moneyType(), shown.price());

        // A refund counts only when the return value is at least 1. Zero or a negative value hides
        // both the return label and the back badge.
        boolean refund = shown.returnValue() >= 1;
        returnLabel.setVisible(refund);
        if (refund) {
            back.set(shown.returnType(), shown.returnValue());
        } else {
            back.hide();
        }
        vipMark.setVisible(shown.hasVipPrice());
    }
}
