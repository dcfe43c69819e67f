/*
 * Builds a fixed-size card for one bouquet: background and bouquet images, a fame value and a
 * price value each with a currency icon, a gift button and, when the bouquet has a VIP limit, a
 * ribbon. Positions are written as offsets from the card's top and passed through place, which
 * flips them into the bottom-up y of scene2d and rounds x and y to whole pixels. The constructor
 * builds every actor once, and update later switches the images, icons and button between gray and
 * normal and passes the player's VIP level to the ribbon.
 */
package ru.mibevex.ft.adapters.ui.module.flower;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.VipRibbon;
import ru.mibevex.ft.domain.entity.FlowerBouquet;

/**
 * Одна карточка букета в окне цветов. Координаты заданы от верха карточки и пересчитываются в {@link #place}.
 */
final class FlowerGiftCell extends Group {

    /**
     * Card height, also used by place as the origin for flipping top-based y coordinates.
     */
    static final float HEIGHT = 152f;
    static final float WIDTH = 174f;

    /**
     * Shifts both the value labels and the currency icons 3 pixels higher than their nominal rows,
     * so the icons stay level with the text.
     */
    private static final int BASELINE_LIFT = 3;
    private static final float AWARD_Y = 74.95f;
    private static final float BOUQUET_HEIGHT = 21f;
    private static final float BOUQUET_X = 79.35f;
    private static final float BOUQUET_Y = 23.5f;
    private static final float BUTTON_HEIGHT = 26f;
    private static final float BUTTON_WIDTH = 63f;
    private static final float BUTTON_X = 49.5f;
    private static final float BUTTON_Y = 124.9f;
    private static final float COST_Y = 102.2f;
    private static final float ICON = 20f;
    private static final float ICON_OVERLAP = 4f;
    private static final float LABELS_HEIGHT = 49f;
    private static final float LABELS_WIDTH = 44f;
    private static final float LABELS_X = 19.03f;
    private static final float LABELS_Y = 70.95f;
    private static final float NEST = 46f;
    private static final float NEST_X = 23f;
    private static final float NEST_Y = 11f;
    private static final float ROSE = 40f;
    private static final float ROSE_X = 26f;
    private static final float ROSE_Y = 14f;
    private static final Color VALUE_COLOR = new Color(1f, 1f, 1f, 1f);
    private static final float VALUE_HEIGHT = 14f;
    private static final float VALUE_WIDTH = 76.95f;
    private static final float VALUE_X = 81.35f;

    private final FlowerBouquet bouquet;
    private final GrayImage nest;
    private final GrayImage rose;
    private final GrayImage tariff;
    private final GrayImage labels;
    private final Label award;
    private final Label cost;
    private final GrayImage awardIcon;
    private final GrayImage costIcon;
    private final PackButton gift;
    private final VipRibbon ribbon;

    FlowerGiftCell(UiSkin ui, FlowerBouquet bouquet, ShaderProgram gray, Runnable onGift) {
        this.bouquet = bouquet;
        setSize(WIDTH, HEIGHT);

        nest = image(ui, gray, "cellIconBg", NEST_X, NEST_Y, NEST, NEST);
        rose = image(ui, gray, "rose", ROSE_X, ROSE_Y, ROSE, ROSE);
        // The image region comes from the mode plus one, so mode 0 uses "bouquet1"; its width is
        // read from the flower layout, so the image keeps its own width while the height is fixed
        // at 21.
        String tariffPack = "bouquet" + (bouquet.mode() + 1);
        float tariffWidth = ui.layout("flower").sprite(tariffPack).width();
        tariff = image(ui, gray, tariffPack, BOUQUET_X, BOUQUET_Y, tariffWidth, BOUQUET_HEIGHT);
        labels = image(ui, gray, "cellLabels", LABELS_X, LABELS_Y, LABELS_WIDTH, LABELS_HEIGHT);

        award = value(ui, String.valueOf(bouquet.fame()), AWARD_Y);
        // The label starts empty and CurrencyLabels.set fills it with the price from price().
        cost = value(ui, "", COST_Y);
        CurrencyLabels.set(cost, price(), ui);
        awardIcon = currency(ui, gray, "iconFame", AWARD_Y);
        // The icon uses the same test as price(), silver above zero, so the icon and the number
        // always name the same currency.
        costIcon = currency(ui, gray, bouquet.silver() > 0 ? "iconSilver" : "iconGold", COST_Y);

        gift = new PackButton(ui, "flower", "giftBtn", BASELINE_LIFT, false, onGift);
        gift.setGrayShader(gray);
        place(gift, BUTTON_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
        addActor(gift);
        // A ribbon exists only when vipLimit is above zero; otherwise the field stays null, and
        // update has to check for that.
        ribbon = bouquet.vipLimit() > 0 ? new VipRibbon(ui, bouquet.vipLimit()) : null;
        if (ribbon != null) {
            // These coordinates are already bottom-up card coordinates and do not go through
            // place.
            ribbon.setPosition(156f, 127f);
            addActor(ribbon);
        }
    }

    int mode() {
        return bouquet.mode();
    }

    /** Обновить серое состояние и ленту VIP по текущему уровню VIP игрока. */
    void update(boolean available, int vip) {
        // An unavailable bouquet is drawn gray; the two value labels keep their color.
        boolean gray = !available;
        nest.setGray(gray);
        rose.setGray(gray);
        tariff.setGray(gray);
        labels.setGray(gray);
        costIcon.setGray(gray);
        awardIcon.setGray(gray);
        gift.setGray(gray);
        if (ribbon != null) {
            ribbon.showFor(vip);
        }
    }

    /** Цена — серебро, если оно есть, иначе золото. */
    private int price() {
        // Example: silver 5 and gold 30 give 5, while silver 0 and gold 30 give 30; a silver price
        // always wins over gold.
        return bouquet.silver() > 0 ? bouquet.silver() : bouquet.gold();
    }

    private GrayImage currency(UiSkin ui, ShaderProgram gray, String id, float y) {
        GrayImage icon = new GrayImage(ui.image("common", id), gray);
        icon.setTouchable(Touchable.disabled);
        // x is 81.35 - 20 + 4 = 65.35, rounded to 65, so the icon overlaps the value column by 4
        // pixels; for the fame row, y is 152 - (74.95 - 3) - 20 = 60.05, rounded to 60.
        place(icon, VALUE_X - ICON + ICON_OVERLAP, y - BASELINE_LIFT, ICON, ICON);
        addActor(icon);
        return icon;
    }

    private GrayImage image(UiSkin ui, ShaderProgram gray, String region, float x, float y,
                            float width, float height) {
        GrayImage image = new GrayImage(ui.image("flower", region), gray);
        image.setTouchable(Touchable.disabled);
        place(image, x, y, width, height);
        addActor(image);
        return image;
    }

    private <T extends Actor> T place(T actor, float x, float y, float width, float height) {
        // Converts a top-based y into bottom-up y and rounds only the position, not the size; the
        // gift button gives x 49.5 → 50 and y 152 - 124.9 - 26 = 1.1 → 1.
        actor.setBounds(Math.round(x), Math.round(HEIGHT - y - height), width, height);
        return actor;
    }

    private Label value(UiSkin ui, String text, float y) {
        Label label = new Label(text, ui.skin(), "default");
        label.setAlignment(Align.center | Align.top);
        label.setColor(VALUE_COLOR);
        label.setTouchable(Touchable.disabled);
        place(label, VALUE_X, y, VALUE_WIDTH, VALUE_HEIGHT);
        // After the flip, the label is raised by the baseline lift in bottom-up units.
        label.setY(label.getY() + BASELINE_LIFT);
        addActor(label);
        return label;
    }
}
