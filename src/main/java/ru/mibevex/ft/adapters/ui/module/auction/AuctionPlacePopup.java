/*
 * Modal confirmation for putting a relic up for sale. show stores the relic, quantity and
 * whole-lot price, fills the slot, the name and the price lines, and makes the popup visible. The
 * confirm button hands those stored values back to the listener. hide clears the relic, so confirm
 * does nothing until show runs again. Every child is laid out in top-down offsets converted
 * through up against the plate height.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AuctionRelicOffer;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** «Выставить лот»: предмет, количество и цена на весь лот. */
final class AuctionPlacePopup extends AuctionPopup {
    interface PlaceListener {
        void onPlace(AuctionRelicOffer relic, int quantity, int startPrice);

        void onCancel();
    }

    private static final float WIDTH = 360f;
    private static final float WARN_LINE = 18f;
    private static final float WARN_TOP = 148f;
    private static final float PAD = 18f;
    private static final float LINE = 20f;
    private static final float BUTTON_WIDTH = 130f;
    private static final float BUTTON_HEIGHT = 30f;

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final float height;

    private final GlowLabel title;
    private final AuctionSlotCell slot;
    private final GlowLabel name;
    private final GlowLabel price;

    private AuctionRelicOffer relic;
    private int startPrice;
    private int quantity;

    AuctionPlacePopup(UiSkin ui, String pack, GameDataRepository gameData, PlaceListener listener) {
        // Plate height grows with the warning count: warnings start at 148 and take 18 each, then
        // come the 30-high buttons and 28 of margin. With three warnings that is 148 + 54 + 30 +
        // 28 = 260.
        super(ui, WIDTH, WARN_TOP + AuctionText.PLACE_WARNINGS.length * WARN_LINE + BUTTON_HEIGHT + 28f);
        this.ui = ui;
        this.gameData = gameData;
        // The same sum is stored in a field because the label helper and the up calls below
        // position every child through it, so it has to be set before the first label call.
        height = WARN_TOP + AuctionText.PLACE_WARNINGS.length * WARN_LINE + BUTTON_HEIGHT + 28f;

        title = label(PAD, 12f, WIDTH - PAD * 2f, AuctionSkin.LIGHT, Align.center);
        title.setText("Выставить лот");

        // A null click handler means the slot gets no click listener and only displays the item.
        slot = new AuctionSlotCell(ui, pack, gameData, null);
        // The slot is centred horizontally, truncated to whole pixels, with its top 42 below the
        // plate top.
        slot.setPosition((int) ((WIDTH - AuctionSlotCell.SIZE) * 0.5f), up(height, 42f, AuctionSlotCell.SIZE));
        plate.addActor(slot);

        name = label(PAD, 96f, WIDTH - PAD * 2f, AuctionSkin.LIGHT, Align.center);
        name.setEllipsis(true);
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);

        price = label(PAD, 120f, WIDTH - PAD * 2f, AuctionSkin.GOLD, Align.center);

        for (int i = 0; i < AuctionText.PLACE_WARNINGS.length; i++) {
            GlowLabel warning = label(PAD, WARN_TOP + i * WARN_LINE, WIDTH - PAD * 2f, AuctionSkin.DIM, Align.left);
            warning.setText(AuctionText.PLACE_WARNINGS[i]);
        }

        AuctionButton ok = AuctionButton.drawn(ui, BUTTON_WIDTH, BUTTON_HEIGHT, "Выставить", () -> {
            // Clicks after hide are ignored because relic is null. Otherwise the values captured
            // by the last show are reported.
            if (relic != null) listener.onPlace(relic, quantity, startPrice);
        });
        // Both buttons share a row whose bottom lies 14 above the plate bottom: up(h, h - 30 - 14,
        // 30) always gives 14.
        ok.setPosition(PAD, up(height, height - BUTTON_HEIGHT - 14f, BUTTON_HEIGHT));
        ok.setName("auction-confirm-place");
        plate.addActor(ok);

        AuctionButton cancel = AuctionButton.drawn(ui, BUTTON_WIDTH, BUTTON_HEIGHT, "Отмена", listener::onCancel);
        cancel.setPosition(WIDTH - PAD - BUTTON_WIDTH, up(height, height - BUTTON_HEIGHT - 14f, BUTTON_HEIGHT));
        plate.addActor(cancel);
    }

    void show(AuctionRelicOffer relic, int quantity, int startPrice) {
        this.relic = relic;
        this.startPrice = startPrice;
        this.quantity = quantity;
        // The code handles a null item for an unknown id: the name falls back to
        // AuctionText.unknownItem, and the slot is given the null item.
        ItemConfig item = gameData.item(relic.itemId());
        slot.show(item, quantity);
        name.setText((item == null ? AuctionText.unknownItem(relic.itemId()) : item.name()) + " ×" + quantity);
        price.setText("Весь лот ×" + quantity + ": " + AuctionText.number(startPrice) + " золотых");
        setVisible(true);
    }

    void hide() {
        relic = null;
        slot.show(null);
        setVisible(false);
    }

    /**
     * Adds a non-touchable label, one LINE high, to the plate, converting the top-down y with the
     * stored plate height.
     */
    private GlowLabel label(float x, float y, float width, Color color, int align) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setColor(color);
        label.setAlignment(align);
        label.setBounds(x, up(height, y, LINE), width, LINE);
        label.setTouchable(Touchable.disabled);
        plate.addActor(label);
        return label;
    }
}
