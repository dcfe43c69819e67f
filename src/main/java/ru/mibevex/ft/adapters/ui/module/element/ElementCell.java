package ru.mibevex.ft.adapters.ui.module.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;

/**
 * One element: a medallion, a ring of star lamps, a "Lv" caption and an upgrade button energyBtn.
 *
 * <p>The whole cell carries one tooltip text. While the cell is locked, it is drawn with the gray shader passed in.
 */
public final class ElementCell extends Group {
    /**
     * Cell width and height.
     */
    public static final float SIZE = 200f;

    /**
     * Star lamp points around the medallion, with y counted from the cell top.
     */
    private static final float[][] RING = {
            {91.70f, 142.05f}, {61.50f, 133.50f}, {43.65f, 106.90f}, {44.20f, 76.15f}, {62.75f, 51.25f},
            {91.70f, 42.25f}, {121.55f, 51.25f}, {139.35f, 76.15f}, {139.85f, 107.40f}, {121.55f, 133.50f}
    };
    /**
     * How far the star is stepped up and to the left from its ring point.
     */
    private static final float BRIGHT_OFFSET = -4f;
    /**
     * Level caption box; y counted from the cell top.
     */
    private static final float LEVEL_X = 75.10f, LEVEL_Y = 8f, LEVEL_WIDTH = 50.65f, LEVEL_HEIGHT = 16f;
    /**
     * Anchor point of the upgrade button; y counted from the cell top.
     */
    private static final float ENERGY_X = 71.25f, ENERGY_Y = 167.75f;

    private final Image[] bright = new Image[RING.length];
    private final Label levelLabel;
    private final PackButton energy;
    private final TextTooltip tip;
    private final ShaderProgram gray;
    /** While locked, the cell is drawn with the gray shader. */
    private boolean locked;

    /**
     * Children are added in draw order: medallion at the bottom, then the star lamps, the level
     * caption, and the upgrade button on top. Only the button takes touches of its own.
     */
    public ElementCell(UiSkin ui, String pack, String image, ShaderProgram gray, Runnable onUpgrade) {
        this.gray = gray;
        setSize(SIZE, SIZE);
        // The cell itself must be touchable so the tooltip listener added below receives hover
        // events over the whole cell.
        setTouchable(Touchable.enabled);

        Image medallion = new Image(ui.image(pack, image));
        medallion.setBounds(0, 0, SIZE, SIZE);
        medallion.setTouchable(Touchable.disabled);
        addActor(medallion);

        for (int i = 0; i < RING.length; i++) {
            Image star = new Image(ui.image(pack, "brightBmp"));
            float width = star.getPrefWidth();
            float height = star.getPrefHeight();
            // Ring y is counted from the cell top: flip it to the bottom-up axis and subtract the star's own height.
            star.setBounds(Math.round(RING[i][0] + BRIGHT_OFFSET),
                    Math.round(SIZE - (RING[i][1] + BRIGHT_OFFSET) - height), width, height);
            star.setTouchable(Touchable.disabled);
            star.setVisible(false);
            bright[i] = star;
            addActor(star);
        }

        levelLabel = new GlowLabel("", ui.skin(), "default");
        levelLabel.setAlignment(Align.center);
        levelLabel.setTouchable(Touchable.disabled);
        // The box top is flipped to the bottom-up axis: y = round(200 - 8 - 16) = 176.
        levelLabel.setBounds(Math.round(LEVEL_X), Math.round(SIZE - LEVEL_Y - LEVEL_HEIGHT), LEVEL_WIDTH, LEVEL_HEIGHT);
        addActor(levelLabel);

        energy = new PackButton(ui, pack, "energyBtn", 3, false, onUpgrade);
        UiLayout.Sprite body = ui.layout(pack).sprite("energyBtn");
        // The sprite offsets place the button relative to its anchor point; y is flipped to the bottom-up axis.
        energy.setBounds(Math.round(ENERGY_X + body.offsetX()), Math.round(SIZE - ENERGY_Y - body.height() - body.offsetY()),
                body.width(), body.height());
        addActor(energy);

        tip = HudTooltip.text(ui, "");
        addListener(tip);
    }

    /**
     * Everything about one element: the level caption, the number of lit stars, whether the upgrade button is
     * enabled, whether the cell is locked and the tooltip text.
     */
    public void show(String level, int stars, boolean enabled, boolean locked, String tooltip) {
        this.locked = locked;
        levelLabel.setText(level);
        for (int i = 0; i < bright.length; i++) {
            // The first `stars` lamps are lit in ring order. Zero or a negative count lights none,
            // and any count of 10 or more lights all of them.
            bright[i].setVisible(i < stars);
        }
        energy.setDisabled(!enabled);
        HudTooltip.setText(tip, tooltip);
    }

    /** The upgrade button of this cell. */
    PackButton upgradeButton() {
        return energy;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A null shader draws the cell normally even when it is locked. The gray shader covers
        // every child, the upgrade button included.
        if (locked && gray != null) {
            ShaderProgram previous = batch.getShader();
            batch.setShader(gray);
            super.draw(batch, parentAlpha);
            // The previous shader is restored so that actors drawn after this cell are not grayed.
            batch.setShader(previous);
        } else {
            super.draw(batch, parentAlpha);
        }
    }
}
