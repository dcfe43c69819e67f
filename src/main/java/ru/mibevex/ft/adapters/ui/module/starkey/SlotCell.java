/*
 * Draws one fixed-size star key slot: two full-size frames, of which show leaves exactly one
 * visible depending on the unlock flag, plus a key icon and a text tooltip. show pushes each new
 * state into these actors and stores the slot's key and unlock flag. The stored values are read
 * back through slot, key and unlocked.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.domain.entity.StarKey;

final class SlotCell extends Group {

    static final float HEIGHT = 90f;
    static final float STEP_X = 100f;
    static final float STEP_Y = 103f;
    static final float WIDTH = 101f;

    private static final float ICON_SIZE = 40f;

    private final int slot;
    private final Image open;
    private final Image locked;
    private final Image icon;
    private final TextTooltip tip;
    private boolean unlocked;
    private StarKey key;

    SlotCell(final UiSkin ui, final String pack, final int slot) {
        this.slot = slot;
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.enabled);

        // Both frames are added before the icon, so the icon draws above them. Until show is first
        // called, both frames are visible and the icon stays hidden.
        open = frame(ui, pack, "useCell-0");
        locked = frame(ui, pack, "useCell-1");

        icon = new Image();
        // The icon is centred horizontally: (WIDTH 101 - ICON_SIZE 40) / 2 = 30.5.
        icon.setBounds(30.5f, 25f, ICON_SIZE, ICON_SIZE);
        icon.setTouchable(Touchable.disabled);
        icon.setVisible(false);
        addActor(icon);

        // The tooltip starts with empty text; show replaces it on every call.
        tip = HudTooltip.text(ui, "");
        addListener(tip);
    }

    private Image frame(
            final UiSkin ui,
            final String pack,
            final String region) {
        final Image image = new Image(ui.image(pack, region));
        image.setBounds(0f, 0f, WIDTH, HEIGHT);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    void show(final boolean unlocked, final StarKey key,
            final Drawable slotIcon, final String tooltip) {
        this.unlocked = unlocked;
        this.key = key;
        open.setVisible(unlocked);
        locked.setVisible(!unlocked);
        icon.setDrawable(slotIcon);
        // The icon appears only when both a key and a drawable are given, so a key without an icon
        // leaves the slot blank.
        icon.setVisible(key != null && slotIcon != null);
        // A null tooltip is stored as an empty string.
        HudTooltip.setText(tip, tooltip == null ? "" : tooltip);
    }

    int slot() {
        return slot;
    }

    StarKey key() {
        return key;
    }

    boolean unlocked() {
        return unlocked;
    }
}
