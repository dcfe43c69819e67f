/*
 * Draws one 64-pixel roster square: the hero's portrait on a background, the formation badge when
 * the hero is in formation, and the selection frame when current. Unlike PartnerCell it has no
 * text lines and takes the formation flag from the partner itself. It runs its callback through a
 * ClickListener, so a tap counts on release over the tile rather than on press.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.domain.entity.Partner;

/**
 * One tile of the roster — a {@link PartnerCell} without the text.
 */
public final class PartnerTile extends Group {

    public static final float FRAME = 64f;
    /**
     * One tile plus the 6-pixel gap across and the 2-pixel gap down, the largest spacing
     * PartnerGrid lays out.
     */
    public static final float STEP_X = FRAME + 6f;
    public static final float STEP_Y = FRAME + 2f;

    private static final float PORTRAIT_X = 7f;
    private static final float PORTRAIT_Y = 6.5f;
    private static final float PORTRAIT = 50f;

    /** Where the in-formation badge sits. */
    private static final float FIGHT_X = 5f;
    private static final float FIGHT_Y = 12f;

    private final Partner partner;

    public PartnerTile(UiSkin ui, Partner partner, boolean current, String job, Runnable onClick) {
        this.partner = partner;
        setSize(FRAME, FRAME);
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });

        picture(ui.image("common", "rolebg"), 0, 0, FRAME, FRAME);

        Drawable portrait = ui.icon("role", partner.icon());
        if (portrait != null) {
            Image face = picture(portrait, PORTRAIT_X, PORTRAIT_Y, PORTRAIT, PORTRAIT);
            face.setScaling(Scaling.fit);
        }
        if (partner.inFormation()) {
            picture(ui.image("common", "fight"), FIGHT_X, FIGHT_Y, PORTRAIT, PORTRAIT);
        }
        if (current) {
            picture(ui.image("common", "roleSelect"), PORTRAIT_X, PORTRAIT_Y, PORTRAIT + 1, PORTRAIT + 1);
        }

        // The tooltip gets the job name as given, which PartnerGrid passes as an empty string when
        // the job has no rates.
        PartnerTooltip.attach(this, ui, partner, job);
    }

    public Partner partner() {
        return partner;
    }

    private Image picture(Drawable drawable, float x, float y, float width, float height) {
        Image image = new Image(drawable);
        // Same top-down flip as PartnerCell: the 51-pixel selection frame at 6.5 from the top
        // lands at y round(64 - 6.5 - 51) = 7.
        image.setBounds(Math.round(x), Math.round(getHeight() - y - height), width, height);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }
}
