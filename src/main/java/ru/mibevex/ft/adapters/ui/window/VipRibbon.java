package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiSkin;

public final class VipRibbon extends Image {
    private static final int MAX_LEVEL = 9;
    public static final float SIZE = 25f;

    private final int required;

    public VipRibbon(UiSkin ui, int required) {
        this.required = required;
        // Only the icon index is clamped to 0..9. The unclamped level is kept for showFor, so 12
        // shows icon 9.
        int frame = Math.max(0, Math.min(MAX_LEVEL, required));
        setDrawable(ui.image("common", "vipicon-" + frame));
        setTouchable(Touchable.disabled);
        setSize(SIZE, SIZE);
    }

    /** Creates a badge placed over the supplied button. */
    public static VipRibbon over(UiSkin ui, int required, Actor button) {
        VipRibbon ribbon = new VipRibbon(ui, required);
        ribbon.placeOver(button);
        return ribbon;
    }

    /** Puts the badge into the top-right corner of the button. */
    public void placeOver(Actor button) {
        // Uses the button's parent coordinates, so the badge must share the button's parent.
        // Positions are rounded to whole pixels.
        setPosition(
                Math.round(button.getX() + button.getWidth() - getWidth()),
                Math.round(button.getY() + button.getHeight() - getHeight())
        );
    }

    /** Shows the badge only while the player's VIP level is below the required one. */
    public void showFor(int playerVip) {
        setVisible(playerVip < required);
    }

    public int required() { return required; }
}
