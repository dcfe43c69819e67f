package ru.mibevex.ft.adapters.ui.module.worldmap;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;

/**
 * The player's pin on the map, with an optional portrait over it. Neither part takes touches.
 */
final class PlayerMapPin extends Group {

    private static final String PIN = "headCase";
    /** The portrait's square and its offset from the pin's anchor, in sheet pixels. */
    private static final float HEAD_SIZE = 50F;
    private static final float HEAD_X = -25F;
    private static final float HEAD_Y = -66F;

    private final UiLayout.Sprite sprite;
    private final Image pin;
    private final Image head;

    PlayerMapPin(UiSkin ui) {
        // The sheet's sprite entry supplies the pin's size and its offset from the anchor.
        sprite = ui.layout("mainMap").sprite(PIN);

        pin = new Image(ui.image("mainMap", PIN));
        pin.setTouchable(Touchable.disabled);
        addActor(pin);

        head = new Image();
        head.setScaling(Scaling.fit);
        head.setTouchable(Touchable.disabled);
        addActor(head);

        // With the group transform off, children are drawn at the group's position only; any
        // rotation or scale of the group itself is ignored.
        setTransform(false);
        setTouchable(Touchable.disabled);
        // Lays out the parts at scale 1 so the bounds are valid before the first real placement.
        place(0F, 0F, 1F);
    }

    /** Sets the player's portrait; {@code null} hides it. */
    void setPortrait(Drawable portrait) {
        head.setDrawable(portrait);
        head.setVisible(portrait != null);
    }

    /**
     * Stands the pin at {@code mapX}/{@code mapY}, rounded to whole pixels, and sizes its parts for the zoom.
     *
     * @param scale the map's current zoom
     */
    void place(float mapX, float mapY, float scale) {
        setPosition(Math.round(mapX), Math.round(mapY));
        setSize(sprite.width() * scale, sprite.height() * scale);

        // The y offset is measured downward from the anchor in the sheet, so it is flipped to
        // scene2d's y-up axis. The bottom edge sits at −(offsetY + height).
        pin.setBounds(sprite.offsetX() * scale, -(sprite.offsetY() + sprite.height()) * scale,
                sprite.width() * scale, sprite.height() * scale);

        // The portrait spans x −25..25 and y 16..66 above the anchor, all times the scale.
        head.setBounds(HEAD_X * scale, -(HEAD_Y + HEAD_SIZE) * scale, HEAD_SIZE * scale, HEAD_SIZE * scale);
    }
}
