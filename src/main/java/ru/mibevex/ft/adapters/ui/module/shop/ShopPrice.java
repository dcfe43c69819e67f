package ru.mibevex.ft.adapters.ui.module.shop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/**
 * A price badge inside a shop card: the money icon plus the cost. The icon is a
 * sprite from the {@code common} atlas, looked up by the money type id. It is
 * placed at an absolute slot inside the card, so it is a raw Group.
 */
public final class ShopPrice extends Group {

    /** Badge height. */
    private static final float HEIGHT = 18f;
    /** Where the amount begins, measured from the group's start. */
    private static final float TEXT_OFFSET_X = 25f;
    private static final float TEXT_WIDTH = 80f;

    private final UiSkin ui;
    private final Image icon = new Image();
    private final GlowLabel value;

    /** {@code common} sub-region name for a money type id, or "" when there is no icon. */
    public static String iconOf(int money) {
        // Ids without an entry give an empty name; set then clears the icon but still shows the
        // amount.
        return switch (money) {
            case 37 -> "iconGold";
            case 38 -> "iconSilver";
            case 39 -> "iconFame";
            case 43 -> "iconzhaomu";
            case 45 -> "iconGongxian";
            case 48 -> "iconLiquan";
            case 49 -> "iconJifeng";
            case 50 -> "iconJiancai";
            default -> "";
        };
    }

    public ShopPrice(UiSkin ui) {
        this.ui = ui;
        // The width of 105 is TEXT_OFFSET_X plus TEXT_WIDTH (25 + 80).
        setSize(105f, HEIGHT);
        setTouchable(Touchable.disabled);

        icon.setPosition(0f, 0f);
        addActor(icon);

        value = new GlowLabel("", ui.skin(), "default");
        value.setBounds(TEXT_OFFSET_X, 0f, TEXT_WIDTH, HEIGHT);
        value.setAlignment(Align.left);
        addActor(value);
    }

    /** Shows {@code amount} of money type {@code money} with its icon. */
    public void set(int money, int amount) {
        String region = iconOf(money);
        if (region.isEmpty()) {
            // Without a drawable the icon draws nothing, while the amount keeps its fixed offset.
            icon.setDrawable(null);
        } else {
            icon.setDrawable(ui.image("common", region));
            // The image was created empty, so it takes the sprite's own size each time a sprite is
            // set.
            icon.setSize(icon.getPrefWidth(), icon.getPrefHeight());
        }
        value.setText(String.valueOf(amount));
        // A later set undoes hide, so callers do not need to show the badge again.
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }
}
