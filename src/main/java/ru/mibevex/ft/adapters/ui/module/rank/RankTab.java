/*
 * Mode tab button: up, over and down images are the element name plus three frame suffixes, and
 * bounds come from the layout element. A null action disables it. While drawing it picks a
 * horizontal image shift for its state and repads the image cell only when the shift changes.
 */
package ru.mibevex.ft.adapters.ui.module.rank;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * One mode tab button; its image shifts horizontally depending on whether
 * it is idle, hovered, or pressed/checked.
 */
final class RankTab extends ImageButton {

    private final float upShift;
    private final float overShift;
    private final float checkedShift;
    /**
     * Shift currently applied; starts at 0, so a zero shift needs no repadding.
     */
    private float applied;

    RankTab(UiSkin ui, String pack, UiLayout layout, String element, String[] frames,
            float[] shifts, Runnable action) {
        super(style(ui, pack, element, frames));
        upShift = shifts[0];
        overShift = shifts[1];
        checkedShift = shifts[2];

        UiLayout.Sprite placed = layout.sprite(element);
        setBounds(Math.round(layout.x(element) + placed.offsetX()),
                Math.round(layout.y(element) - placed.offsetY()),
                layout.width(element), layout.height(element));

        if (action == null) {
            setDisabled(true);
        } else {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    action.run();
                }
            });
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float shift;
        // Pressed or checked wins over hover, so a hovered checked tab uses the checked shift.
        if (isPressed() || isChecked()) {
            shift = checkedShift;
        } else {
            shift = isOver() ? overShift : upShift;
        }
        if (shift != applied) {
            applied = shift;
            // Left padding with matching negative right padding moves the image without changing
            // the cell width; a shift of 13 moves it 13 right, and invalidate makes the next
            // layout apply it.
            getImageCell().padLeft(shift).padRight(-shift);
            invalidate();
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * frames[0], [1] and [2] give the up, over and down images, so with the flowers suffixes the
     * idle tab shows the "-down" image.
     */
    private static ImageButton.ImageButtonStyle style(UiSkin ui, String pack, String element, String[] frames) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = ui.image(pack, element + frames[0]);
        style.imageOver = ui.image(pack, element + frames[1]);
        style.imageDown = ui.image(pack, element + frames[2]);
        // The down image is also the checked look.
        style.imageChecked = style.imageDown;
        // A hovered checked tab keeps the down image too.
        style.imageCheckedOver = style.imageDown;
        return style;
    }
}
