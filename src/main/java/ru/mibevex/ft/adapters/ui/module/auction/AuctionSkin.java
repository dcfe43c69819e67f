/*
 * Shared colour constants and builders for flat shapes. Every shape is an Image of the skin's
 * "white" drawable tinted with a colour. Plates and frames are plain groups of such images: a
 * plate is a fill plus a four-strip border, and a frame is the border alone, inset by one unit.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;

/** Цвета и примитивы «Аукциона». */
final class AuctionSkin {
    static final Color LIGHT = new Color(0xf3e4c4ff);
    static final Color DARK = new Color(0x3e2408ff);
    static final Color GOLD = new Color(0xffd24aff);
    static final Color GREEN = new Color(0x8ce08cff);
    static final Color RED = new Color(0xff8a6eff);
    static final Color DIM = new Color(0xbfae8cff);

    static final Color PLATE_FILL = new Color(0x241a12f5);
    static final Color PLATE_LINE = new Color(0x8a6a3aff);
    /**
     * Black at alpha 0.55, so whatever lies under the popup veil stays visible but dimmed.
     */
    static final Color DIM_VEIL = new Color(0, 0, 0, 0.55f);

    private AuctionSkin() {
    }

    /** Модальная плита: заливка + каёмка. Дети кладутся в bottom-left системе плиты. */
    static Group plate(UiSkin ui, float width, float height) {
        Group group = new Group();
        group.setSize(width, height);
        group.addActor(rect(ui, 0, 0, width, height, PLATE_FILL));
        // The border is added after the fill so it draws on top, since group children draw in the
        // order they were added.
        border(ui, group, 0, 0, width, height, PLATE_LINE, 2f);
        return group;
    }

    /** Рамка выделения. */
    static Group frame(UiSkin ui, float width, float height, Color line) {
        Group group = new Group();
        group.setSize(width, height);
        // The frame is inset by 1 on each side, so in a 46-wide frame the 2-wide lines cover 1 to
        // 3 and 43 to 45.
        border(ui, group, 1, 1, width - 2f, height - 2f, line, 2f);
        return group;
    }

    static Image rect(UiSkin ui, float x, float y, float width, float height, Color color) {
        // Each call creates a new Image on the shared skin drawable, and setColor supplies the
        // tint.
        Drawable white = ui.skin().getDrawable("white");
        Image image = new Image(white);
        image.setPosition(x, y);
        image.setSize(width, height);
        image.setColor(color);
        return image;
    }

    /**
     * Adds four strips of thickness size along the bottom, top, left and right edges. The vertical
     * strips span the full height, so they overlap the horizontal ones at the corners.
     */
    private static void border(UiSkin ui, Group into, float x, float y, float width, float height, Color color, float size) {
        into.addActor(rect(ui, x, y, width, size, color));
        into.addActor(rect(ui, x, y + height - size, width, size, color));
        into.addActor(rect(ui, x, y, size, height, color));
        into.addActor(rect(ui, x + width - size, y, size, height, color));
    }
}
