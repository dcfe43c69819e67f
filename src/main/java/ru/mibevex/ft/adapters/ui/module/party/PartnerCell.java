/*
 * Builds one roster entry as a scene2d group: a background square with the hero's portrait, an
 * optional formation badge and selection frame, and up to four ellipsised text lines to its right
 * with name, level, duty and rank. The shorter constructors take the formation flag from the
 * partner and leave the mine-guard flag off. Every child ignores touches, so any press on the
 * group reaches the one listener, which runs the supplied callback. Positions are given from the
 * top of the cell and flipped into scene2d's bottom-up space by picture and line.
 */
package ru.mibevex.ft.adapters.ui.module.party;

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
import ru.mibevex.ft.domain.entity.Partner;

/**
 * One hero — the portrait with the badges over it, and lines of text next to it.
 */
public final class PartnerCell extends Group {

    /** The side of every cell. */
    public static final float FRAME = 64f;

    private static final float PORTRAIT_X = 7f;
    private static final float PORTRAIT_Y = 6.5f;
    private static final float PORTRAIT = 50f;
    private static final float TEXT_X = 68f;
    private static final float LINE = 15f;

    private static final float FIGHT_X = 5f;
    private static final float FIGHT_Y = 12f;

    public static final String MINE_GUARD = "Охрана шахты";

    private final UiSkin ui;
    private final Partner partner;
    private final boolean current;

    public PartnerCell(UiSkin ui, Partner partner, boolean current, float width, String job,
                       Runnable onClick) {
        this(ui, partner, current, width, job, partner.inFormation(), onClick);
    }

    public PartnerCell(UiSkin ui, Partner partner, boolean current, float width, String job,
                       boolean inFormation, Runnable onClick) {
        this(ui, partner, current, width, job, inFormation, false, onClick);
    }

    /**
     * {@code mineGuard} holds the hero in the mine: his line of duty is the guard, not his job, and
     * the {@link RoleRank rank} still decides the colour.
     */
    public PartnerCell(UiSkin ui, Partner partner, boolean current, float width, String job,
                       boolean inFormation, boolean mineGuard, Runnable onClick) {
        this.ui = ui;
        this.partner = partner;
        this.current = current;
        // Must come before any picture or line call, since both place children against
        // getHeight().
        setSize(width, FRAME);
        setTouchable(Touchable.enabled);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // For the first pointer only the primary button selects, and other buttons decline
                // the event. The callback fires on press, not on release.
                if (pointer == 0 && button != 0) return false;
                onClick.run();
                return true;
            }
        });

        picture(ui.image("common", "rolebg"), 0, 0, FRAME, FRAME);

        Drawable portrait = ui.icon("role", partner.icon());
        if (portrait != null) {
            Image face = picture(portrait, PORTRAIT_X, PORTRAIT_Y, PORTRAIT, PORTRAIT);
            face.setScaling(Scaling.fit);
        }
        if (inFormation) picture(ui.image("common", "fight"), FIGHT_X, FIGHT_Y, PORTRAIT, PORTRAIT);
        if (current) picture(ui.image("common", "roleSelect"), PORTRAIT_X, PORTRAIT_Y, PORTRAIT + 1, PORTRAIT + 1);

        // A hero without config is treated as rank 0.
        int rank = partner.config() == null ? 0 : partner.config().rank();
        // Clamped so a cell narrower than TEXT_X gives the labels zero width instead of a negative
        // one.
        float textWidth = Math.max(width - TEXT_X, 0f);

        Label name = line(PartnerPlaque.displayName(partner), "default", 0, textWidth);
        name.setColor(PartnerPlaque.rankColor(rank));
        line("Ур. " + partner.level(), "gray", 1, textWidth);
        line(mineGuard ? MINE_GUARD : job, "beige", 2, textWidth);
        // The fourth line appears only for a rank RoleRank accepts; otherwise the cell shows three
        // lines.
        if (RoleRank.has(rank)) {
            Label letter = line("Ранг " + RoleRank.letter(rank), "default", 3, textWidth);
            letter.setColor(PartnerPlaque.rankColor(rank));
        }

        PartnerTooltip.attach(this, ui, partner, job);
    }

    public Partner partner() {
        return partner;
    }

    public boolean current() {
        return current;
    }

    private Image picture(Drawable drawable, float x, float y, float width, float height) {
        Image image = new Image(drawable);
        // Flips the top-down y: the portrait at 6.5 from the top with height 50 lands at round(64
        // - 6.5 - 50) = 8. Only x and y are rounded, not the size.
        image.setBounds(Math.round(x), Math.round(getHeight() - y - height), width, height);
        image.setTouchable(Touchable.disabled);
        addActor(image);
        return image;
    }

    private Label line(String text, String style, int index, float width) {
        Label label = new GlowLabel(text, ui.skin(), style);
        label.setEllipsis(true);
        label.setTouchable(Touchable.disabled);
        // Line index counts down from the top in 15-pixel rows: index 0 sits at y 49 and index 3
        // at y 4, so four lines fill the 64-pixel cell.
        label.setBounds(Math.round(TEXT_X), Math.round(getHeight() - (index + 1) * LINE),
                width, LINE);
        addActor(label);
        return label;
    }
}
