/*
 * Draws one 64px Hall of Fame slot as a stack of child images: a role background, the portrait
 * icon, a hidden selection frame, a hidden red level-limit label, a hidden state badge and an
 * "unknown" cover added last so it sits above the rest. The constructor builds every child once,
 * and show() later switches drawables, text and visibility for the mage it is given. Clicks reach
 * the callback only after show() has set a non-null mage. Positions are given from the top edge
 * and flipped into bottom-up coordinates by picture() and the label's setBounds.
 */
package ru.mibevex.ft.adapters.ui.module.halloffame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.FamousMage;
import ru.mibevex.ft.domain.entity.RoleConfig;

/** Mage portrait cell for the Hall of Fame grid with selection highlight. */
public final class FamousMageCell extends Group {
    public static final float SIZE = 64f;

    // state badge and level-limit banner over the role picture.
    private static final float STATE_X = 11f, STATE_Y = 45f, STATE_WIDTH = 69f, STATE_HEIGHT = 14f;
    private static final float LIMIT_X = -20f, LIMIT_Y = 45f, LIMIT_WIDTH = 100f, LIMIT_HEIGHT = 16f;
    private static final float ICON = 50f, ICON_X = 7f, ICON_Y = 6.5f, SELECT = 51f;
    private static final Color LIMIT_COLOUR = new Color(1f, 0f, 0f, 1f);
    private static final String LIMIT = "с %d ур.";

    private final Image unknown;
    private final Image icon;
    private final Image select;
    private final Label limit;
    private final Image state;

    private FamousMage mage;

    public FamousMageCell(UiSkin ui, String pack, Runnable onClick) {
        setSize(SIZE, SIZE);
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Empty cells swallow the click, so the callback can assume mage() is non-null.
                if (mage != null) {
                    onClick.run();
                }
            }
        });
        picture(ui.image("common", "rolebg"), 0, 0, SIZE, SIZE);
        icon = picture(null, ICON_X, ICON_Y, ICON, ICON);
        icon.setScaling(Scaling.fit); // fit inside the 50px window without distorting the portrait
        select = picture(ui.image("common", "roleSelect"), ICON_X, ICON_Y, SELECT, SELECT);
        select.setVisible(false);

        limit = new GlowLabel("", ui.skin(), "default");
        limit.setAlignment(Align.bottom | Align.center);
        limit.setColor(LIMIT_COLOUR);
        limit.setTouchable(Touchable.disabled);
        // The banner is 100px wide starting at x -20, so it overhangs both sides of the 64px cell,
        // spanning -20 to 80; y is 64 - 45 - 16 = 3.
        limit.setBounds(Math.round(LIMIT_X), Math.round(SIZE - LIMIT_Y - LIMIT_HEIGHT), LIMIT_WIDTH, LIMIT_HEIGHT);
        limit.setVisible(false);
        addActor(limit);

        state = picture(ui.image(pack, "recuriteState-0"), STATE_X, STATE_Y, STATE_WIDTH, STATE_HEIGHT);
        state.setVisible(false);
        // Added last so it covers the other children while the cell is empty.
        unknown = picture(ui.image(pack, "unKnow"), 0, 0, SIZE, SIZE);
    }

    /** Shows the mage; a positive state shows the state badge, level gates the locked banner. */
    public void show(FamousMage mage, RoleConfig role, int state, int level, UiSkin ui) {
        // The parameter state shadows the badge field, hence this.state below.
        this.mage = mage;
        boolean owned = mage != null;
        unknown.setVisible(!owned);
        // An empty cell clears the portrait and hides both overlays, leaving only the unknown
        // cover.
        if (!owned) {
            icon.setDrawable(null);
            this.state.setVisible(false);
            limit.setVisible(false);
            return;
        }
        icon.setDrawable(role == null || role.icon().isEmpty() ? null : ui.icon("role", role.icon()));
        this.state.setVisible(state > 0);
        // The banner shows only without a positive state. Example: state 0, level 25, limitLevel
        // 30 gives locked, and the text reads the format with 30 filled in.
        boolean locked = state <= 0 && level < mage.limitLevel();
        limit.setVisible(locked);
        if (locked) {
            limit.setText(String.format(LIMIT, mage.limitLevel()));
        }
    }
    /** Toggles the selection frame over the portrait. */
    public void setSelected(boolean selected) {
        select.setVisible(selected);
    }

    /** Mage assigned to this cell, or null for an empty cell. */
    public FamousMage mage() {
        return mage;
    }

    private Image picture(Drawable drawable, float x, float y, float width, float height) {
        Image image = new Image(drawable);
        // Converts a top-based y to bottom-up. For example, the state badge at y 45, height 14
        // lands at 64 - 45 - 14 = 5.
        image.setBounds(Math.round(x), Math.round(SIZE - y - height), width, height);
        // Children ignore touches so clicks land on the cell's own listener.
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }
}
