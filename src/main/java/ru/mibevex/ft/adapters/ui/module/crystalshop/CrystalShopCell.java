/*
 * Builds one shop product tile from layout data and refreshes it for each offer. The constructor
 * reads the "shopItem" sprite for size, slots and label boxes, flipping their top-down y into
 * scene2d's bottom-up y. It places a background plate, a need slot holding both a crystal strip
 * image and an item icon at the same origin, an item cell for the product, five text labels and a
 * buy button. show() fills all of these from an offer, or hides the whole tile on null. The buy
 * button forwards whatever offer show() stored most recently.
 */
package ru.mibevex.ft.adapters.ui.module.crystalshop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.CrystalShopOffer;
import ru.mibevex.ft.domain.entity.CrystalShopPrice;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * One product cell: frame, target item, cost row and buy button. The need slot shows either
 * a crystal frame or the required item.
 */
final class CrystalShopCell extends Group {
    /**
     * Names both the background image in the pack and the layout sprite that supplies the cell's
     * size, slots and label boxes.
     */
    static final String PANEL = "shopItem";
    /**
     * Strip frames are named with a numeric suffix, so the first frame is "baoshiMc-0".
     */
    private static final String CRYSTAL = "baoshiMc";
    private static final String BUTTON = "buyBtn";
    /**
     * Side of the square item icon in the need slot; it sets the icon's size and how far its
     * bottom sits below the slot top.
     */
    private static final float NEED_ICON = 20f;
    /**
     * A price icon frame of 1 to 6 selects strip frame suffix 0 to 5; any other value shows the
     * item icon instead.
     */
    private static final int CRYSTAL_FRAMES = 6;
    /** Cell label boxes carry font-descent padding below the baseline, the glyphs sit above. */
    private static final float BASELINE_LIFT = 4f;
    /**
     * Reference box height for baselineLift; a box of exactly this height is lifted by
     * BASELINE_LIFT alone.
     */
    private static final float FIELD_HEIGHT = 16f;
    private static final String UNKNOWN = "—";

    interface Buy {
        /** Buys whatever product the clicked cell shows. */
        void buy(CrystalShopOffer offer);
    }

    private final UiSkin ui;
    private final String pack;
    private final GameDataRepository gameData;
    private final Image crystal;
    private final Image needIcon;
    private final ItemCell target;
    private final Label name;
    private final Label need;
    private final Label gold;
    private final Label silver;
    private final Label honor;

    /**
     * The offer last passed to show(), read by the buy button when it is clicked; it is null while
     * the cell is hidden.
     */
    private CrystalShopOffer offer;

    CrystalShopCell(UiSkin ui, String pack, UiLayout layout, GameDataRepository gameData, Buy buy) {
        this.ui = ui;
        this.pack = pack;
        this.gameData = gameData;

        UiLayout.Sprite spec = layout.sprite(PANEL);
        setSize(spec.width(), spec.height());
        // The group itself ignores touches, but the need icon and buy button still receive them.
        setTouchable(Touchable.childrenOnly);

        Image plate = new Image(ui.image(pack, PANEL));
        plate.setBounds(0, 0, getWidth(), getHeight());
        plate.setTouchable(Touchable.disabled);
        addActor(plate);

        UiLayout.Slot need = spec.slot("need");
        UiLayout.Sprite strip = layout.sprite(CRYSTAL);
        crystal = new Image(ui.image(pack, CRYSTAL + "-0"));
        crystal.setTouchable(Touchable.disabled);
        // The slot's topY is measured down from the cell top, so the strip's bottom edge is height
        // minus topY minus strip height; for example, a cell height of 150, topY 40 and strip
        // height 30 give y = 80.
        crystal.setBounds(round(need.x()), round(getHeight() - need.topY() - strip.height()),
                strip.width(), strip.height());
        addActor(crystal);
        needIcon = new Image();
        // Left touchable so the item tooltip attached in showNeed can react to the pointer.
        needIcon.setTouchable(Touchable.enabled);
        needIcon.setBounds(round(need.x()), round(getHeight() - need.topY() - NEED_ICON),
                NEED_ICON, NEED_ICON);
        addActor(needIcon);

        UiLayout.Slot target = spec.slot("target");
        this.target = new ItemCell(ui, gameData);
        // Same top-down flip as the need slot, using a fixed drop of 46 below the slot top.
        this.target.setPosition(round(target.x()),
                round(getHeight() - target.topY() - 46f));
        addActor(this.target);

        name = label(spec, "nameTxt");
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        this.need = label(spec, "debrisTxt");
        gold = label(spec, "goldTxt");
        silver = label(spec, "moneyTxt");
        honor = label(spec, "shengwangTxt");

        UiLayout.Button button = spec.button(BUTTON);
        // The runnable reads the offer field at click time, so a reused cell always buys its
        // current product, and a click with no offer does nothing.
        PackButton buyButton = new PackButton(ui, pack, BUTTON, button.frames(),
                false, new Runnable() {
                    @Override
                    public void run() {
                        if (offer != null) {
                            buy.buy(offer);
                        }
                    }
                });
        // Button bounds come from the layout unchanged, with no rounding or baseline lift, unlike
        // the labels.
        buyButton.setBounds(button.x(), button.y(), button.width(), button.height());
        addActor(buyButton);
    }

    /** Shows the offer, or hides the cell when there is none. */
    void show(CrystalShopOffer product) {
        // Stored before the null check so the buy button also sees null once the cell is emptied.
        offer = product;
        if (product == null) {
            setVisible(false);
            target.show(null, 0);
            // The hidden cell also gets an empty item cell and a tooltip with no item, so none of
            // the previous offer's data stays attached.
            ItemTooltip.attach(needIcon, ui, gameData, null, 0, null);
            return;
        }
        setVisible(true);

        // The config may be null; the item cell then receives null with the count, and the name
        // falls back to an empty string.
        ItemConfig given = gameData.item(product.itemId());
        target.show(given, product.num());
        // For this one fixed item id paired with a need id from 471 to 479, the name line shows a
        // count text in place of the item name, with its own wording when num is zero.
        boolean dismantle = product.itemId() == 550
                && product.needId() >= 471 && product.needId() <= 479;
        if (dismantle) {
            name.setText(product.num() == 0 ? "Возврат недоступен" : "Возврат: " + product.num());
        } else {
            name.setText(given == null ? "" : given.name());
        }
        need.setText(String.valueOf(product.needNum()));
        showNeed(product);
        CrystalShopPrice price = product.price();
        gold.setText(money(price, price.gold()));
        if (price.known()) {
            // A known price goes through CurrencyLabels; otherwise the label is cleared first and
            // then given the plain dash.
            CurrencyLabels.set(silver, price.silver(), ui);
        } else {
            CurrencyLabels.clear(silver);
            silver.setText(UNKNOWN);
        }
        honor.setText(money(price, price.honor()));
    }

    private void showNeed(CrystalShopOffer product) {
        // Example: frame 3 shows "baoshiMc-2" and hides the item icon, while frame 0 or 7 falls
        // through to the need item's icon.
        int frame = product.price().iconFrame();
        if (frame > 0 && frame <= CRYSTAL_FRAMES) {
            crystal.setVisible(true);
            crystal.setDrawable(ui.image(pack, CRYSTAL + "-" + (frame - 1)));
            needIcon.setVisible(false);
            // With the crystal shown, the hidden icon gets a tooltip with no item, as in the
            // empty-cell case.
            ItemTooltip.attach(needIcon, ui, gameData, null, 0, null);
            return;
        }
        crystal.setVisible(false);
        ItemConfig cost = gameData.item(product.needId());
        // A need id with no config leaves the slot blank, with the icon hidden and its drawable
        // null.
        needIcon.setVisible(cost != null);
        needIcon.setDrawable(cost == null ? null : ui.icon("item", cost.icon()));
        ItemTooltip.attach(needIcon, ui, gameData, cost, 1, null);
    }

    private static String money(CrystalShopPrice price, int value) {
        // With an unknown price, even a value of 0 is shown as the dash rather than "0".
        return price.known() ? String.valueOf(value) : UNKNOWN;
    }

    private static int round(float v) {
        return Math.round(v);
    }

    private Label label(UiLayout.Sprite spec, String field) {
        UiLayout.Label pos = spec.label(field);
        Label value = new GlowLabel("", ui.skin(), "default");
        value.setAlignment(pos.align());
        value.setEllipsis(true);
        value.setTouchable(Touchable.disabled);
        // x and y are rounded to whole pixels; a 20-high box is lifted by (20 - 16) / 2 + 4 = 6
        // above its layout y.
        value.setBounds(round(pos.x()), round(pos.y() + baselineLift(pos.height())),
                pos.width(), pos.height());
        addActor(value);
        return value;
    }

    /** Offset that places the text of a fixed-height box on the layout's baseline. */
    static float baselineLift(float boxHeight) {
        // Half of the box's extra height over FIELD_HEIGHT plus a fixed lift; for example, height
        // 16 gives 4 and height 24 gives 8. The shop window also uses this for its page label.
        return (boxHeight - FIELD_HEIGHT) / 2f + BASELINE_LIFT;
    }
}
