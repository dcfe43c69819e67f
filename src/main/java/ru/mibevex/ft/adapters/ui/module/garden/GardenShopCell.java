package ru.mibevex.ft.adapters.ui.module.garden;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GardenShopItem;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * One lot of the {@link GardenShopWindow} page, over the {@code shopItem} plate: the reward icon with
 * its count badge, the item name, the price and the buy button. The children are placed on the
 * plate layout's own coordinates.
 */
final class GardenShopCell extends Group {

    /** {@code shopItem} — the panel drawn over the whole cell. */
    static final String PANEL = "shopItem";

    /** The count badge's slot. */
    private static final float COUNT_X = 5f;
    private static final float COUNT_Y = 55f;
    private static final float COUNT_WIDTH = 44f;
    private static final float COUNT_HEIGHT = 16f;

    /** The alpha of a lot that cannot be bought. */
    private static final float DISABLED_ALPHA = 0.5f;

    /** The glyph band's height used by {@link #lift}. */
    private static final float FIELD_HEIGHT = 16f;

    /** The extra lift added by {@link #lift}. */
    private static final float BASELINE_LIFT = 4f;

    /** {@code buyBtn} — the buy button's sprite. */
    private static final String BUTTON = "buyBtn";

    /** Called when the buy button of a lot is pressed. */
    interface Buy { void buy(GardenShopItem row); }

    /** The reward icon. */
    private final ItemCell icon;

    /** The item name. */
    private final Label name;

    /** The price, in points. */
    private final Label price;

    /** The count badge — "x2" for a batch, empty otherwise. */
    private final Label count;

    /** The buy button. */
    private final PackButton button;

    /** The lot's current row: the button buys what this points at. */
    private GardenShopItem row;

    /**
     * @param ui       the pack loader the sprites come from
     * @param pack     {@link GardenShopWindow#PACK}
     * @param layout   the pack's layout — the plate's size, the slots' coordinates and the buy button's
     * @param gameData the game data the item is looked up in
     * @param buy      the {@link Buy} fired on the button's press while a row is shown
     */
    GardenShopCell(UiSkin ui, String pack, UiLayout layout, GameDataRepository gameData, Buy buy) {
        // ui must be set before the label calls below, since label() reads this field.
        this.ui = ui;
        this.gameData = gameData;

        UiLayout.Sprite spec = layout.sprite(PANEL);
        setSize(spec.width(), spec.height());
        setTouchable(Touchable.childrenOnly);
        Image panel = new Image(ui.image(pack, PANEL));
        panel.setBounds(0f, 0f, getWidth(), getHeight());
        panel.setTouchable(Touchable.disabled);
        addActor(panel);

        // The icon slot's top y; 46 is the icon's side.
        UiLayout.Slot slot = spec.slot("icon");
        icon = new ItemCell(ui, gameData);
        // The slot's topY counts from the top, so it is flipped into scene2d's upward y, minus the
        // icon's side.
        icon.setPosition(Math.round(slot.x()), Math.round(getHeight() - slot.topY() - 46f));
        addActor(icon);

        name = label(spec.label("nameTxt"));
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        price = label(spec.label("scoreTxt"));

        count = new GlowLabel("", ui.skin(), "default");
        count.setAlignment(Align.right);
        count.setTouchable(Touchable.disabled);
        // With a 16-high box the lift is (16 - 16) / 2 + 4 = 4, so y = round(height - 55 - 16 + 4)
        // = round(height - 67).
        count.setBounds(Math.round(COUNT_X), Math.round(getHeight() - COUNT_Y - COUNT_HEIGHT + lift(COUNT_HEIGHT)),
                COUNT_WIDTH, COUNT_HEIGHT);
        addActor(count);

        UiLayout.Button buttonSlot = spec.button(BUTTON);
        button = new PackButton(ui, pack, BUTTON, buttonSlot.frames(), false, new Runnable() {
            @Override public void run() {
                if (row != null) buy.buy(row);
            }
        });
        // The layout's button rectangle is used as is, with no flip and no rounding.
        button.setBounds(buttonSlot.x(), buttonSlot.y(), buttonSlot.width(), buttonSlot.height());
        addActor(button);
    }

    /** Fills the lot from {@code row}; {@code null} hides the cell. */
    void show(GardenShopItem row) {
        this.row = row;
        if (row == null) {
            // The whole lot is hidden, so the name, price and badge keep their old text unseen.
            // Only the icon is cleared.
            setVisible(false);
            icon.show(null, 0);
            return;
        }
        setVisible(true);

        GameDataRepository gameData = this.gameData;
        // If the item is missing, the icon gets null with the lot's count and the name falls back
        // to the numeric item id.
        ItemConfig config = gameData == null ? null : gameData.item(row.itemId());
        icon.show(config, row.num());
        name.setText(config == null ? String.valueOf(row.itemId()) : config.name());
        price.setText(GardenText.grouped(row.price()));
        count.setText(GardenText.lotCount(row.num()));
        // A lot that cannot be bought has its button disabled and greyed out.
        button.setDisabled(!row.canBuy());
        // Alpha is set back to 1 for every buyable row because the cells are reused across pages.
        button.getColor().a = row.canBuy() ? 1f : DISABLED_ALPHA;
    }

    /** The skin the labels are made with. */
    private final UiSkin ui;

    /** The game data the {@link #icon reward icon} is looked up in. */
    private final GameDataRepository gameData;

    /** One glowing, ellipsised text label placed on its layout slot, lifted by {@link #lift}. */
    private Label label(UiLayout.Label spec) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(spec.align());
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        // Unlike the icon slot, the label slot's y is used without flipping. Only the lift is
        // added.
        label.setBounds(Math.round(spec.x()), Math.round(spec.y() + lift(spec.height())),
                spec.width(), spec.height());
        addActor(label);
        return label;
    }

    /** The label's y lift: {@code (box - glyphs) / 2 + BASELINE_LIFT}. */
    private static float lift(float boxHeight) {
        // A box taller than the 16-high glyph band centres the glyphs: box 20 gives (20 - 16) / 2
        // + 4 = 6. A shorter box lowers them: box 12 gives 2.
        return (boxHeight - FIELD_HEIGHT) / 2f + BASELINE_LIFT;
    }
}
