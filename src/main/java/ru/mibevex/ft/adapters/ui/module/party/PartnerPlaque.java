/*
 * Draws one hero's info panel from the "partnerinfo" sprite of the common layout: a frame, an
 * experience bar, four labels placed from the layout's text boxes, and rank and job badges. The
 * constructor reads sprite sizes and the frame counts of the rank and job sheets once, builds
 * every child, then blanks itself through show(null). Later show calls rewrite texts, bar and
 * badges in place. The static name and colour helpers also serve PartnerCell.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;

public final class PartnerPlaque extends Group {

    /** The position of the plaque. */
    public static final float X = 275f;
    public static final float Y = 75f;

    private static final String SPRITE = "partnerinfo";

    private static final String BAR = "expFill";

    private static final float RANK_X = 61.5f;
    private static final float RANK_Y = 5.35f;

    /* Offset of the job badge within the plaque. */
    private static final float JOB_X = 1.85f;
    private static final float JOB_Y = -1.15f;

    private final UiLayout.Sprite sprite;
    private final int rankFrames;
    private final int jobFrames;
    private final UiSkin ui;

    private final HudBar bar;

    private final Label name;
    private final Label job;
    private final Label fight;
    private final Label exp;
    private final Image rankBadge;
    private final Image jobBadge;

    public PartnerPlaque(UiSkin ui) {
        this.ui = ui;
        this.sprite = ui.layout("common").sprite(SPRITE);
        this.rankFrames = ui.layout("common").sprite("rank").frames();
        this.jobFrames = ui.layout("common").sprite("job").frames();

        // Size is set before badge runs, because badge flips its y against getHeight().
        setSize(sprite.width(), sprite.height());
        setTouchable(Touchable.disabled);

        Image frame = new Image(ui.image("common", SPRITE));
        frame.setBounds(0, 0, sprite.width(), sprite.height());
        addActor(frame);

        UiLayout.Part fill = sprite.part(BAR);
        bar = new HudBar(ui.region("common", BAR));
        bar.setBounds(fill.x(), fill.y(), fill.width(), fill.height());
        addActor(bar);

        name = label("nameTxt", "titleWhite", Float.NaN);
        job = label("jobTxt", "default", Float.NaN);
        fight = label("fightTxt", "titleWhite", Float.NaN);
        // The exp label is centred on the bar's vertical middle rather than on its own layout box.
        exp = label("expTxt", "default", fill.y() + fill.height() * 0.5f);

        /* The combat strength is centred. */
        fight.setAlignment(Align.center);

        rankBadge = badge(RANK_X, RANK_Y, "rank");
        jobBadge = badge(JOB_X, JOB_Y, "job");

        show(null, 0, "");
    }

    /** Shows the hero and his spec; {@code null} blanks the plaque. */
    public void show(Partner partner, int rank, String specName) {
        // A null hero clears every label, empties the bar and hides both badges; rank and specName
        // are then ignored.
        if (partner == null) {
            name.setText("");
            job.setText("");
            fight.setText("");
            exp.setText("");
            bar.setFraction(0f);
            rankBadge.setVisible(false);
            jobBadge.setVisible(false);
            return;
        }

        name.setText(displayName(partner) + " LV" + partner.level());
        name.setColor(rankColor(rank));
        job.setText(specName);
        fight.setText(String.valueOf(partner.fight()));
        exp.setText(partner.exp() + "/" + partner.levelUpExp());
        bar.setFraction(fraction(partner));

        // Rank frames are numbered from 0, so rank 1 shows rank-0; a rank beyond the sheet's frame
        // count hides the badge.
        boolean hasRank = RoleRank.has(rank) && rank <= rankFrames;
        rankBadge.setVisible(hasRank);
        if (hasRank) rankBadge.setDrawable(ui.image("common", "rank-" + (rank - 1)));

        int icon = EquipFilter.job(partner);
        // The job icon index must fall within 0 to jobFrames - 1; any other value hides the badge.
        boolean hasJob = icon >= 0 && icon < jobFrames;
        jobBadge.setVisible(hasJob);
        if (hasJob) jobBadge.setDrawable(ui.image("common", "job-" + icon));
    }

    /** The share of the experience needed for the next level. */
    private static float fraction(Partner partner) {
        // A non-positive requirement gives an empty bar instead of dividing by zero; otherwise 30
        // of 120 gives 0.25.
        if (partner.levelUpExp() <= 0) return 0f;
        return (float) ((double) partner.exp() / partner.levelUpExp());
    }

    /** The hero's own name, or the name of his config when he has none. */
    public static String displayName(Partner partner) {
        // An empty own name falls back to the config's name, and to an empty string when there is
        // no config.
        return !partner.name().isEmpty() ? partner.name() :
                partner.config() == null ? "" : partner.config().name();
    }

    public static String jobName(JobRates job) {
        return job == null ? "" : job.name();
    }

    /** The opaque colour of the rank, from the shared {@link RoleRank} table. */
    public static Color rankColor(int rank) {
        // The rank value moves up one byte and its low byte becomes 0xFF alpha, the RGBA8888 int
        // Color(int) reads: 0x33AAFF becomes 0x33AAFFFF.
        return new Color((RoleRank.color(rank) << 8) | 0xFF);
    }

    /*
     * ----------------------------------------------------------------------------------------
     * Layout
     * ----------------------------------------------------------------------------------------
     */

    private Label label(String field, String styleName, float centreY) {
        UiLayout.Label spec = sprite.label(field);
        Label label = new Label("", ui.skin(), styleName);
        label.setColor(spec.color());
        label.setAlignment(spec.align());
        label.setEllipsis(true);

        BitmapFont font = ui.skin().get(styleName, Label.LabelStyle.class).font;
        float height = font.getLineHeight();
        /* Centre the line on the box, unless a centre is given. */
        float centre = Float.isNaN(centreY) ? spec.y() + spec.height() * 0.5f : centreY;
        // The bottom is the centre minus half a line, less the descent: centre 20, line height 16
        // and descent -3 give 20 - 8 + 3 = 15. Layout y is used unflipped here, unlike badge y.
        label.setBounds(Math.round(spec.x()), Math.round(centre - height * 0.5f - font.getDescent()),
                spec.width(), height);
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    private Image badge(float x, float y, String field) {
        UiLayout.Sprite spec = ui.layout("common").sprite(field);
        // Each badge starts on frame 0; show swaps the drawable or hides the badge.
        Image badge = new Image(ui.image("common", field + "-0"));
        // The sheet's offset plus the fixed offset is read top-down and flipped against the plaque
        // height.
        badge.setBounds(Math.round(spec.offsetX() + x),
                Math.round(getHeight() - (spec.offsetY() + y) - spec.height()),
                spec.width(), spec.height());
        badge.setTouchable(Touchable.disabled);
        addActor(badge);
        return badge;
    }
}
