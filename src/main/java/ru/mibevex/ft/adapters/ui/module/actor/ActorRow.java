/*
 * Builds one fixed-height list entry as a scene2d Group: the constructor stacks a portrait frame,
 * an optional role icon and a selection frame on the left, then two shortened text lines to their
 * right. All child images and labels are untouchable, so every touch on the row reaches its single
 * listener, which runs the caller's onClick. actor() hands the shown ActorInfo back to whoever
 * holds the row.
 */
package ru.mibevex.ft.adapters.ui.module.actor;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.RoleConfig;

/** One row of the character list: portrait with the role icon, name and level. */
final class ActorRow extends Group {

    static final float HEIGHT = 80;

    /** Portrait frame geometry, in design pixels. */
    private static final float FRAME = 64, TEXT_X = FRAME + 6, SELECT_INSET = 8;
    /**
     * SELECT is 64 - 2 * 8 = 48, so the selection frame fits inside the portrait with an 8-pixel
     * margin on every side.
     */
    private static final float ICON = 40, ICON_INSET = 12, SELECT = FRAME - 2 * SELECT_INSET;
    private static final float LINE = 16;

    private final ActorInfo actor;

    ActorRow(UiSkin ui, ActorInfo actor, RoleConfig role, boolean current, float width, Runnable onClick) {
        this.actor = actor;
        setSize(width, HEIGHT);
        setTouchable(Touchable.enabled);
        addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer is filtered: a non-left button there is declined, while
                // any other pointer index is accepted whatever the button.
                if (pointer == 0 && button != Buttons.LEFT) return false;
                onClick.run();
                return true;
            }
        });

        // (80 - 64) / 2 = 8 centres the portrait vertically in the row.
        float top = (HEIGHT - FRAME) / 2f;
        picture(ui.skin().getDrawable("portrait"), 0, top, FRAME, FRAME);
        // With no role, or no icon for it, the row shows just the bare portrait.
        Drawable icon = role == null ? null : ui.icon("role", role.icon());
        if (icon != null) {
            picture(icon, ICON_INSET, top + ICON_INSET, ICON, ICON).setScaling(Scaling.fit);
        }
        if (current) {
            picture(ui.skin().getDrawable("portrait-select"), SELECT_INSET, top + SELECT_INSET, SELECT, SELECT);
        }

        // Clamped so that a row narrower than TEXT_X (70) gives the labels zero width rather than
        // a negative one.
        float textWidth = Math.max(width - TEXT_X, 0);
        line(ui, actor.name(), "default", 0, textWidth);
        line(ui, "Ур. " + actor.level(), "gray", 1, textWidth);
    }

    ActorInfo actor() {
        return actor;
    }

    private Image picture(Drawable drawable, float x, float y, float width, float height) {
        Image image = new Image(drawable);
        image.setBounds(x, y, width, height);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    private void line(UiSkin ui, String text, String style, int index, float width) {
        Label label = new GlowLabel(text, ui.skin(), style);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        /* First line sits in the upper half, second in the lower half of the row. */
        label.setBounds(TEXT_X, HEIGHT / 2 - index * LINE, width, LINE);
        addActor(label);
    }
}
