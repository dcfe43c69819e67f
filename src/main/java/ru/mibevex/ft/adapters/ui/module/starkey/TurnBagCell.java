/*
 * Draws one bag slot: a plate and icon in the upper square, a right-aligned number, and a
 * clickable word in a strip below. show fills the cell, makes it touchable and sets which word and
 * action the strip offers; clear returns it to a blank, untouchable state. A single tooltip
 * listener is attached once, and show and clear only swap its text. putAction exposes the action
 * label only while the cell is in "Взять" mode.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** A bag cell with an icon, a number, a tooltip and a clickable "Взять/Прод." action label
 *  below it. */
public final class TurnBagCell extends Group {

    /** Width of one cell. */
    public static final float SIZE = 46f;

    /**
     * The 46-pixel square plus the 19-pixel action strip below it.
     */
    public static final float HEIGHT = 65f;

    private static final float NUM_X = 2f, NUM_Y = 28f, NUM_WIDTH = 44f, NUM_HEIGHT = 20f;
    private static final float ACTION_X = 6f, ACTION_WIDTH = 33f, ACTION_HEIGHT = 19f;
    private static final float ICON_SIZE = 40f, ICON_PAD = 3f;

    private static final Color ACTION_UP = new Color(0xFFB940FF);

    private static final Color ACTION_OVER = new Color(0xFFE0A0FF);

    private static final String PUT = "Взять", SELL = "Прод.";

    private final Image icon;
    private final Label numLabel, actionLabel;
    private final TextTooltip tip;
    private Runnable action;
    private boolean putting;

    public TurnBagCell(UiSkin ui, String pack) {
        setSize(SIZE, HEIGHT);
        // Untouchable until show fills the cell.
        setTouchable(Touchable.disabled);

        Image plate = new Image(ui.image(pack, "cellBag"));
        // The plate sits on top of the action strip, from y 19 up to 65.
        plate.setBounds(0, ACTION_HEIGHT, SIZE, SIZE);
        plate.setTouchable(Touchable.disabled);
        addActor(plate);

        icon = new Image();
        // Inset by 3, the 40-pixel icon sits at (3, 22), centred in the 46-pixel plate.
        icon.setBounds(ICON_PAD, ACTION_HEIGHT + ICON_PAD, ICON_SIZE, ICON_SIZE);
        icon.setTouchable(Touchable.disabled);
        addActor(icon);

        numLabel = new GlowLabel("", ui.skin(), "default");
        numLabel.setAlignment(Align.right);
        numLabel.setTouchable(Touchable.disabled);
        // NUM_Y is measured from the top, so y = 65 − 28 − 20 = 17.
        numLabel.setBounds(NUM_X, HEIGHT - NUM_Y - NUM_HEIGHT, NUM_WIDTH, NUM_HEIGHT);
        addActor(numLabel);

        actionLabel = new GlowLabel("", ui.skin(), "default");
        actionLabel.setAlignment(Align.center);
        actionLabel.setColor(ACTION_UP);
        actionLabel.setBounds(ACTION_X, 0, ACTION_WIDTH, ACTION_HEIGHT);
        actionLabel.setVisible(false);
        actionLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Runs whatever action the last show stored; after clear or a null put there is
                // none.
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                // Calling super keeps ClickListener's hover and press tracking working while the
                // colour changes.
                super.enter(event, x, y, pointer, from);
                actionLabel.setColor(ACTION_OVER);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor to) {
                super.exit(event, x, y, pointer, to);
                actionLabel.setColor(ACTION_UP);
            }
        });
        addActor(actionLabel);

        // Created once and reused, so show and clear never add listeners.
        tip = HudTooltip.text(ui, "");
        addListener(tip);
    }

    /**
     * Dresses the cell for a slot. {@code put} selects the action word: true "Взять",
     * false "Прод.", null none (and no action).
     */
    public void show(Drawable icon, int num, Boolean put, String tooltip, Runnable action) {
        setTouchable(Touchable.enabled);
        this.icon.setDrawable(icon);
        this.icon.setVisible(icon != null);
        numLabel.setText(String.valueOf(num));
        HudTooltip.setText(tip, tooltip == null ? "" : tooltip);
        // With a null put the action is dropped, so the hidden label has nothing to run.
        this.action = put == null ? null : action;
        // Boolean.TRUE.equals treats null as false, without unboxing it.
        putting = Boolean.TRUE.equals(put);
        actionLabel.setVisible(put != null);
        // true gives "Взять", false gives "Прод.", and null gives empty text.
        actionLabel.setText(put != null ? put ? PUT : SELL : "");
    }

    /** The action label when the cell was shown with the "Взять" action, otherwise null. */
    public Actor putAction() {
        return putting ? actionLabel : null;
    }

    @Override
    public void clear() {
        setTouchable(Touchable.disabled);
        icon.setDrawable(null);
        icon.setVisible(false);
        numLabel.setText("");
        actionLabel.setVisible(false);
        action = null;
        putting = false;
        HudTooltip.setText(tip, "");
    }
}
