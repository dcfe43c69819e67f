/*
 * A 64-unit square cell that draws a frame image with a 50-unit portrait on top, inset 7 units on
 * each side so the portrait sits centred (7 + 50 + 7 = 64). The frame and portrait ignore touches,
 * so input lands on the cell itself. Calling show swaps the portrait drawable.
 */
package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Одна ячейка результата боя: рамка героя и его портрет.
 */
final class BattleCell extends Group {
    private static final float ICON_INSET = 7f;
    private static final float ICON_SIZE = 50f;
    /** Размер ячейки вместе с рамкой. */
    static final float SIZE = 64f;

    private final Image portrait = new Image();

    BattleCell(UiSkin ui) {
        setSize(SIZE, SIZE);
        Image frame = new Image(ui.image("common", "rolebg"));
        frame.setBounds(0f, 0f, SIZE, SIZE);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);
        portrait.setBounds(ICON_INSET, ICON_INSET, ICON_SIZE, ICON_SIZE);
        portrait.setScaling(Scaling.fit);
        portrait.setTouchable(Touchable.disabled);
        addActor(portrait);
        setTouchable(Touchable.enabled);
    }

    void show(Drawable icon) {
        portrait.setDrawable(icon);
        // A null icon hides the portrait, leaving only the empty frame visible.
        portrait.setVisible(icon != null);
    }
}
