/*
 * Shop card for one slot: a pack background image, an item icon, name, price and count labels, and
 * an image buy button. show binds a slot and hides the whole card when given null. It enables
 * buying only when the credit covers the price. The buy button reports the bound slot to the
 * listener. Every position is a top-down offset inside the 92-high card, converted by the local
 * up.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AuctionShopSlot;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Карточка shopCard 164×92: иконка, имя, цена, количество, «Купить». */
final class AuctionShopCell extends Group {
    interface BuyListener { void onBuy(AuctionShopSlot slot); }

    static final float WIDTH = 164f;
    static final float HEIGHT = 92f;

    // Геометрия карточки в top-down координатах подложки.
    private static final float SLOT_X = 5f;
    private static final float SLOT_Y = 25f;
    private static final float NAME_X = 7f;
    private static final float NAME_Y = 5f;
    private static final float NAME_WIDTH = 148f;
    private static final float NAME_HEIGHT = 16f;
    private static final float PRICE_X = 87f;
    private static final float PRICE_Y = 29f;
    private static final float PRICE_WIDTH = 71f;
    private static final float PRICE_HEIGHT = 13f;
    private static final float COUNT_Y = 57f;
    private static final float BUY_X = 106f;
    private static final float BUY_Y = 63f;
    private static final float BUY_WIDTH = 46f;
    private static final float BUY_HEIGHT = 22f;

    private final GameDataRepository gameData;
    private final ItemCell icon;
    private final GlowLabel nameLabel;
    private final GlowLabel priceLabel;
    private final GlowLabel countLabel;
    private final AuctionButton buy;

    private AuctionShopSlot slot;

    AuctionShopCell(UiSkin ui, String pack, GameDataRepository gameData, BuyListener listener) {
        this.gameData = gameData;
        setSize(WIDTH, HEIGHT);

        // Подложка карточки — готовая картинка из пака.
        Image background = new Image(ui.image(pack, "shopCard"));
        background.setSize(WIDTH, HEIGHT);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        icon = new ItemCell(ui, gameData);
        // The icon is placed as if it were AuctionSlotCell.SIZE high, giving 92 - 25 - 46 = 21
        // from the bottom.
        icon.setPosition(SLOT_X, up(SLOT_Y, AuctionSlotCell.SIZE));
        addActor(icon);

        nameLabel = label(ui, NAME_X, NAME_Y, NAME_WIDTH, NAME_HEIGHT, Align.center, AuctionSkin.LIGHT);
        UiFontScopes.mark(nameLabel, UiFontScope.ITEM_NAMES);
        priceLabel = label(ui, PRICE_X, PRICE_Y, PRICE_WIDTH, PRICE_HEIGHT, Align.center, AuctionSkin.GOLD);
        // The count label starts at the icon's left edge and is right-aligned within BUY_WIDTH, at
        // 92 - 57 - 13 = 22 from the bottom.
        countLabel = label(ui, SLOT_X, COUNT_Y, BUY_WIDTH, PRICE_HEIGHT, Align.right, AuctionSkin.LIGHT);

        buy = AuctionButton.image(ui, pack, "btnBuy", BUY_WIDTH, BUY_HEIGHT, () -> {
            // After show(null) the slot is null, so a click on a hidden card reports nothing.
            if (slot != null) listener.onBuy(slot);
        });
        buy.setPosition(BUY_X, up(BUY_Y, BUY_HEIGHT));
        addActor(buy);
    }

    void show(AuctionShopSlot slot, int credit) {
        this.slot = slot;
        // A null slot hides the whole card and returns before gameData is queried.
        setVisible(slot != null);
        if (slot == null) return;
        ItemConfig item = gameData.item(slot.itemId());
        // The icon always shows quantity 1. The slot's count is shown separately by countLabel.
        icon.show(item, 1);
        // An item id with no config falls back to AuctionText.unknownItem instead of a name.
        nameLabel.setText(item == null ? AuctionText.unknownItem(slot.itemId()) : item.name());
        priceLabel.setText(AuctionText.number(slot.price()));
        countLabel.setText(AuctionText.count(slot.count()));
        // Credit equal to the price is enough: with a price of 100, a credit of 100 enables the
        // button and 99 disables it.
        buy.setEnabled(credit >= slot.price());
    }

    private GlowLabel label(UiSkin ui, float x, float y, float width, float height, int align, Color color) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setColor(color);
        label.setAlignment(align);
        label.setBounds(x, up(y, height), width, height);
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    /**
     * Converts a top-down y within the card to bottom-left. For example, the buy button at y 63
     * with height 22 sits at 92 - 63 - 22 = 7.
     */
    private static float up(float y, float height) { return HEIGHT - y - height; }
}
