package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiAssets;

/**
 * A hud slot: an icon swapped onto a fixed frame spot, sized to its picture
 * and hung from the slot's top.
 */
public final class HudSlot extends Image {

    private final UiAssets assets;
    private final float slotX;
    private final float slotTop;

    HudSlot(UiAssets assets, float slotX, float slotTop) {
        this.assets = assets;
        this.slotX = slotX;
        this.slotTop = slotTop;
        // The slot stays hidden until show gets a picture.
        setVisible(false);
    }

    /**
     * Show the picture at the given asset path, hide the slot when there is
     * none.
     *
     * @param iconPath asset path of the picture, empty for a blank slot
     */
    public void show(String iconPath) {
        // The path must not be null. An empty path, or one the assets return no picture for, hides
        // the slot and leaves the last drawable in place.
        Drawable icon = iconPath.isEmpty() ? null : assets.picture(iconPath);
        if (icon == null) {
            setVisible(false);
            return;
        }
        setDrawable(icon);
        setSize(getPrefWidth(), getPrefHeight());
        // The top edge stays at slotTop whatever the picture's height: slotTop 80 with a 32 high
        // picture gives y 48.
        setPosition(slotX, slotTop - getHeight());
        setVisible(true);
    }

}
