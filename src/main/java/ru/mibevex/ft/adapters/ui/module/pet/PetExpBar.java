package ru.mibevex.ft.adapters.ui.module.pet;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ClippedFill;

/**
 * The pet XP progress bar: a {@link ClippedFill} revealed left to right by
 * {@link #ratio(float)}. Two placements:
 * <ul>
 * <li>{@link #window(UiSkin, String)} &mdash; the {@code petExpBarBg} backing
 *     with the {@code petExpBar} fill inset at its top-left;</li>
 * <li>{@link #panel(UiSkin, String)} &mdash; the bare {@code expBar} fill,
 *     sized to the fill art.</li>
 * </ul>
 */
final class PetExpBar extends Group {

    /**
     * Backing art for the window placement; the panel placement has none.
     */
    private static final String WINDOW_BACKING = "petExpBarBg";

    private static final String WINDOW_FILL = "petExpBar";

    private static final String PANEL_FILL = "expBar";

    private static final float FILL_X = 4f;
    private static final float FILL_Y = 3f;

    /** The fill art, clipped to the current ratio. */
    private final ClippedFill fillImage;

    private final float fillWidth;
    private final float fillHeight;

    /** The bar with its {@code petExpBarBg} backing. */
    static PetExpBar window(UiSkin ui, String pack) {
        return new PetExpBar(ui, pack, WINDOW_BACKING, WINDOW_FILL);
    }

    /** The bare {@code expBar} fill, without backing. */
    static PetExpBar panel(UiSkin ui, String pack) {
        return new PetExpBar(ui, pack, null, PANEL_FILL);
    }

    private PetExpBar(UiSkin ui, String pack, String backing, String fill) {
        this.fillImage = new ClippedFill(ui.region(pack, fill));
        this.fillWidth = fillImage.fullWidth();
        // The height comes straight from the region and is applied to the fill below, so both
        // placements use the art's own height.
        this.fillHeight = ui.region(pack, fill).getRegionHeight();
        float fillX = 0f;
        float fillY = 0f;
        if (backing != null) {
            Image backgroundActor = new Image(ui.image(pack, backing));
            setSize(backgroundActor.getPrefWidth(), backgroundActor.getPrefHeight());
            backgroundActor.setBounds(0f, 0f, getWidth(), getHeight());
            // Hits pass over the backing, so it never takes a touch meant for other actors.
            backgroundActor.setTouchable(Touchable.disabled);
            addActor(backgroundActor);
            fillX = FILL_X;
            // Scene2d y grows upward, so this puts the fill's top 3 px below the backing's top.
            // For example, a 20-high backing with a 10-high fill gives y=7.
            fillY = getHeight() - FILL_Y - fillHeight;
        } else {
            // Without a backing, the group is exactly the fill art and the fill sits at the
            // origin.
            setSize(fillWidth, fillHeight);
        }
        fillImage.setPosition(fillX, fillY);
        fillImage.setHeight(fillHeight);
        addActor(fillImage);
    }

    /**
     * The value goes to the fill unchanged; nothing here clamps it to 0..1.
     */
    void ratio(float ratio) {
        fillImage.ratio(ratio);
    }
}
