/*
 * Shows the end-of-match result as a HUD panel built from the "pvpResult" layout pack. The
 * constructor builds two hidden groups: one for a win by score and one for a win by time. show()
 * makes exactly one of them visible, swaps the title frame by winner, fills the numbers and
 * reveals the panel. place() centres the panel horizontally and hangs it a fixed distance below
 * the frame top. The panel ignores touch and stays hidden until show() is called.
 */
package ru.mibevex.ft.adapters.ui.module.grinder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.GrinderOutcome;
import ru.mibevex.ft.domain.entity.GrinderTeam;

/** Итог схватки. */
public final class GrinderResultPanel extends HudView {

    public static final String PACK = "pvpResult";
    public static final float FLASH_X = 351F;
    /** Отступ панели от верхнего края кадра. */
    public static final float FLASH_Y = 266F;

    /**
     * Score label box in top-down pixels; label() turns the top offset into a y-up position.
     */
    private static final float SCORE_X = 246F;
    private static final float SCORE_TOP = 30F;
    private static final float SCORE_WIDTH = 92F;
    private static final float SCORE_HEIGHT = 20F;

    private final UiSkin ui;
    private final UiLayout layout;

    private final Group byScore = new Group();
    private final Image scoreTitle;
    private final Label scoreValue;

    private final Group byTime = new Group();
    private final Image timeTitle;
    private final Label blueValue;
    private final Label redValue;

    public GrinderResultPanel(UiSkin ui) {
        this.ui = ui;
        layout = ui.layout(PACK);
        // The size must be set before label() runs, because label() reads getHeight().
        setSize(layout.width(), layout.height());
        setTouchable(Touchable.disabled);

        // Both groups start hidden, so only the one chosen by show() is ever drawn.
        byScore.setVisible(false);
        byTime.setVisible(false);
        addActor(byScore);
        addActor(byTime);

        picture(byScore, "scoreBg");
        scoreTitle = new Image(ui.image(PACK, "scoreTitle-0"));
        scoreTitle.setBounds(layout.x("scoreTitle"), layout.y("scoreTitle"),
                layout.width("scoreTitle"), layout.height("scoreTitle"));
        byScore.addActor(scoreTitle);
        scoreValue = label(byScore, SCORE_X, SCORE_TOP, SCORE_WIDTH, SCORE_HEIGHT);

        picture(byTime, "timeBg");
        timeTitle = new Image(ui.image(PACK, "timeTitle-0"));
        timeTitle.setBounds(layout.x("timeTitle"), layout.y("timeTitle"),
                layout.width("timeTitle"), layout.height("timeTitle"));
        byTime.addActor(timeTitle);
        blueValue = place(byTime, "blueTxt");
        redValue = place(byTime, "redTxt");

        setVisible(false);
    }

    @Override
    public void place(float frameWidth, float frameHeight) {
        // With a 1280x720 frame and a 600x200 panel, x = round(340) = 340 and y = round(720 - 266
        // - 200) = 254. Because y grows upward, this puts the panel's top edge 266 below the frame
        // top.
        setPosition(
                Math.round((frameWidth - getWidth()) / 2F),
                Math.round(frameHeight - FLASH_Y - getHeight()));
    }

    public void show(GrinderOutcome outcome) {
        boolean scored = outcome.byScore();
        // A score result and a time result are exclusive; the other group is hidden on every call.
        byScore.setVisible(scored);
        byTime.setVisible(!scored);

        // A RED winner selects frame "-1"; any other winner selects "-0". Both titles are
        // switched, even though only one group is visible.
        String frame = outcome.winner() == GrinderTeam.RED ? "-1" : "-0";
        scoreTitle.setDrawable(ui.image(PACK, "scoreTitle" + frame));
        timeTitle.setDrawable(ui.image(PACK, "timeTitle" + frame));

        // The score view shows only the larger score, so blue 7 against red 4 displays "7".
        scoreValue.setText(String.valueOf(Math.max(outcome.blueScore(), outcome.redScore())));
        blueValue.setText(String.valueOf(outcome.blueScore()));
        redValue.setText(String.valueOf(outcome.redScore()));
        setVisible(true);
    }

    /**
     * Adds a non-touchable image whose bounds come from the layout entry of the same name.
     */
    private void picture(Group parent, String element) {
        Image image = new Image(ui.image(PACK, element));
        image.setBounds(layout.x(element), layout.y(element),
                layout.width(element), layout.height(element));
        image.setTouchable(Touchable.disabled);
        parent.addActor(image);
    }

    /**
     * Builds a centred white glow label with empty text, using bounds from the named layout entry.
     */
    private Label place(Group parent, String element) {
        Label value = new GlowLabel("", ui.skin(), "default");
        value.setAlignment(Align.center);
        value.setColor(Color.WHITE);
        value.setBounds(layout.x(element), layout.y(element),
                layout.width(element), layout.height(element));
        parent.addActor(value);
        return value;
    }

    /**
     * Converts a top offset to a y-up position: y = panel height - top - height. With a 200-high
     * panel, top 30 and height 20, this gives y = 150.
     */
    private Label label(Group parent, float flashX, float flashTop, float width, float height) {
        Label value = new GlowLabel("", ui.skin(), "default");
        value.setAlignment(Align.center);
        value.setColor(Color.WHITE);
        value.setBounds(flashX, getHeight() - flashTop - height, width, height);
        parent.addActor(value);
        return value;
    }

}
