/*
 * Shows one item as a fixed-size group: an optional cell background image with an inset icon on
 * top, both sized by the constructor's scale factor. Each call to show replaces the tooltip
 * binding and the icon. The constructor ends with show(null), so a new slot starts empty and
 * ignores touches until an item is shown.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Один слот с иконкой предмета: подсказка и необязательный фон ячейки. */
final class BeerFestItemIcon extends Group {

    /**
     * ICON plus an INSET on each side equals CELL (40 + 2 * 3 = 46), so the icon sits centred in
     * the cell before scaling; at scale 0.65 the slot is 29.9 wide.
     */
    private static final float ICON = 40f;
    private static final float INSET = 3f;
    private static final float CELL = 46f;

    private final UiSkin ui;
    private final GameDataRepository data;
    private final Image icon = new Image();
    private final Image frame;

    /**
     * @param framed рисовать фон ячейки под иконкой.
     */
    BeerFestItemIcon(UiSkin ui, GameDataRepository data, float scale, boolean framed) {
        this.ui = ui;
        this.data = data;
        setSize(CELL * scale, CELL * scale);
        setTouchable(Touchable.enabled);
        if (framed) {
            frame = new Image(ui.image("common", "itembg"));
            frame.setBounds(0f, 0f, getWidth(), getHeight());
            // The child images take no touches, so hits reach the group itself, which carries the
            // tooltip.
            frame.setTouchable(Touchable.disabled);
            addActor(frame);
        } else {
            frame = null;
        }
        icon.setBounds(INSET * scale, INSET * scale, ICON * scale, ICON * scale);
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);
        show(null);
    }

    /**
     * Attaches the tooltip for the given item on every call. A null item clears the drawable and
     * disables touch, so an empty slot shows neither a tooltip nor an icon.
     */
    void show(ItemConfig item) {
        ItemTooltip.attach(this, ui, data, item);
        icon.setDrawable(item == null ? null : ui.icon("item", item.icon()));
        setTouchable(item == null ? Touchable.disabled : Touchable.enabled);
    }
}
