/*
 * Draws one 46-unit item slot: the item icon, a stack count and a selection frame, layered in a
 * Stack over the slot background. The constructor builds all layers once from the given item and
 * selected flag. When a click callback is given, one listener runs it on click and shows the frame
 * while the mouse hovers over a non-empty slot. The item stays readable afterwards through item().
 */
package ru.mibevex.ft.adapters.ui.module.gem;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.ItemTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;

final class GemCell extends Table {

    /**
     * Frame image side, smaller than the slot so the frame fits inside the background.
     */
    private static final float SELECT = 42;
    private static final float ICON_PAD = 3;

    /**
     * Package-visible so callers can lay out cells; the icon gets SIZE - 2 * ICON_PAD = 40 units.
     */
    static final float SIZE = 46;

    private final Table select = new Table();
    private final Item item;

    GemCell(UiSkin ui, GameDataRepository tables, Item item, boolean selected, Runnable onClick) {
        this.item = item;
        setBackground(ui.image("common", "itembg"));
        setTouchable(Touchable.enabled);

        Stack layers = new Stack();
        // Layers ignore input, so hits land on the cell table, which carries the click listener
        // and tooltip.
        layers.setTouchable(Touchable.disabled);

        // A null item leaves an empty slot with only the background and the frame layer.
        if (item != null) {
            Drawable icon = ui.icon("item", item.icon());
            if (icon != null) {
                Table holder = new Table();
                Image image = new Image(icon);
                image.setScaling(Scaling.fit);
                holder.add(image).size(SIZE - ICON_PAD * 2).padLeft(ICON_PAD).padBottom(ICON_PAD).left().bottom();
                layers.add(holder);
            }

            // A count is drawn only for stacks of two or more.
            if (item.num() > 1) {
                Table counter = new Table();
                Label num = new Label(String.valueOf(item.num()), ui.skin(), "default");
                num.setAlignment(Align.bottomRight);
                counter.add(num).expand().right().bottom().padRight(ICON_PAD).padBottom(ICON_PAD);
                layers.add(counter);
            }
        }

        ItemTooltip.attach(this, ui, tables, item);

        // The frame is added last so it draws above the icon and the count.
        select.add(new Image(ui.image("common", "itemselect"))).size(SELECT);
        select.setVisible(selected);
        layers.add(select);

        add(layers).size(SIZE);

        // With no callback, no listener is added, so the cell has neither clicks nor hover
        // highlighting.
        if (onClick != null) {
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClick.run();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                    // A pointer of -1 marks mouse movement rather than a touch, so a touch screen
                    // never shows the hover frame.
                    if (pointer == -1 && item != null) {
                        select.setVisible(true);
                    }
                }

                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                    if (pointer == -1) {
                        // Leaving restores the initial selected flag rather than hiding the frame,
                        // so a selected cell keeps it.
                        select.setVisible(selected);
                    }
                }
            });
        }
    }

    Item item() {
        return item;
    }
}
