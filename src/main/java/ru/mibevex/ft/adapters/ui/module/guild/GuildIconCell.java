/*
 * Stacks a slot background, an icon and a selection frame in a 46-unit cell that reports clicks
 * through the given Runnable. The frame shows while hovered and remains after exit only if
 * setSelected marked the cell.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * Ячейка таблицы выбора иконки гильдии: фон слота, иконка и рамка выбора, видимая при наведении
 * или когда ячейка выбрана.
 */
final class GuildIconCell extends Group {

    static final float SIZE = 46f;
    static final float STEP = 47f;

    // Рамка выступает за слот на 7 с каждой стороны.
    private static final float BOUND_SIZE = SIZE + 14f;
    /**
     * With a -7 offset and a size of 60, the frame spans -7 to 53 on both axes around the 0..46
     * slot.
     */
    private static final float BOUND_OFFSET = -7f;
    private static final float ICON_SIZE = 40f;
    private static final float ICON_INSET = 2f;
    private final Image icon;
    private final Image bound;
    private boolean selected;

    GuildIconCell(UiSkin ui, Runnable onPick) {
        setSize(SIZE, SIZE);
        setTouchable(Touchable.enabled);

        Image slot = new Image(ui.image("common", "itembg"));
        slot.setBounds(0, 0, SIZE, SIZE);
        slot.setTouchable(Touchable.disabled);
        addActor(slot);

        icon = new Image();
        // Raised 2 above the inset, the 40-unit icon spans x 2..42 and y 4..44 inside the slot.
        icon.setBounds(ICON_INSET, ICON_INSET + 2, ICON_SIZE, ICON_SIZE);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);

        bound = new Image(ui.image("group", "chooseBound"));
        bound.setBounds(BOUND_OFFSET, BOUND_OFFSET, BOUND_SIZE, BOUND_SIZE);
        // The children ignore touch, so hits on them resolve to the cell and reach its listener.
        bound.setTouchable(Touchable.disabled);
        bound.setVisible(false);
        addActor(bound);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onPick.run();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                super.enter(event, x, y, pointer, from);
                bound.setVisible(true);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                // There is no pointer filter here, so touch enters also show the frame.
                bound.setVisible(selected);
            }
        });
    }

    void show(String asset, UiSkin ui) {
        icon.setDrawable(ui.icon("item", asset));
    }

    void setSelected(boolean selected) {
        this.selected = selected;
        // Sets visibility directly, so deselecting a hovered cell hides its frame until the next
        // enter.
        bound.setVisible(selected);
    }
}
