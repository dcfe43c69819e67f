/*
 * Draws one slot of the star key bag as a fixed-size group with an open frame, a locked frame and
 * a key icon, and passes left clicks to an action supplied by the caller. The constructor builds
 * all children once. show switches the frames, the icon and the tooltip text, and records the lock
 * state and key. The cell does not interpret clicks; its getters expose the index, lock state and
 * key so the code outside the cell can decide.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.domain.entity.StarKey;

/**
 * Ячейка сумки ключей. Открытую рисует кадр {@code bagCell-0}, запертую — {@code bagCell-1}; ключ
 * показывается иконкой поверх рамки. Клик левой кнопкой передаётся вызывающему.
 */
final class KeyBagCell extends Group {

    /**
     * Cell side; both frames fill it.
     */
    static final float SIZE = 46f;

    private static final float ICON_SIZE = 40f;

    /**
     * Icon inset: 4 px from the left and 2 px from the bottom keep the 40 px icon inside the 46 px
     * cell.
     */
    private static final float ICON_PAD = 4f;

    private final Image open;

    private final Image locked;

    private final Image icon;

    private final TextTooltip tip;

    /**
     * Fixed slot position given at construction.
     */
    private final int index;

    private boolean unlocked;

    private StarKey key;

    KeyBagCell(UiSkin ui, String pack, int index, Runnable onClick) {
        this.index = index;
        setSize(SIZE, SIZE);
        // The group itself is touchable while every child ignores input, so the tooltip and click
        // listener on the group receive the events.
        setTouchable(Touchable.enabled);
        // Both frames are added first and switched by visibility, so the icon added afterwards
        // draws over either one.
        open = frame(ui, pack, "bagCell-0");
        locked = frame(ui, pack, "bagCell-1");

        icon = new Image();
        icon.setBounds(ICON_PAD, 2f, ICON_SIZE, ICON_SIZE);
        icon.setTouchable(Touchable.disabled);
        icon.setVisible(false);
        addActor(icon);

        tip = HudTooltip.text(ui, "");
        addListener(tip);
        // Only the left button triggers onClick, whether or not the cell is unlocked or holds a
        // key.
        addListener(new ClickListener(Input.Buttons.LEFT) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
    }

    private Image frame(UiSkin ui, String pack, String region) {
        Image image = new Image(ui.image(pack, region));
        image.setBounds(0, 0, SIZE, SIZE);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    /**
     * Показывает ячейку: кадр открытой или запертой рамки, иконку ключа (если есть ключ и иконка)
     * и тултип.
     */
    void show(boolean unlocked, StarKey key, Drawable drawable, String tipText) {
        this.unlocked = unlocked;
        this.key = key;
        // Exactly one frame is visible at a time.
        open.setVisible(unlocked);
        locked.setVisible(!unlocked);
        icon.setDrawable(drawable);
        // The icon shows only when there is both a key and a drawable; a drawable without a key
        // stays hidden.
        icon.setVisible(key != null && drawable != null);
        // A null tip becomes empty text.
        HudTooltip.setText(tip, tipText == null ? "" : tipText);
    }

    int index() {
        return index;
    }

    StarKey key() {
        return key;
    }

    boolean unlocked() {
        return unlocked;
    }
}
