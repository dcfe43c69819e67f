package ru.mibevex.ft.adapters.ui.module.fame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.FameRankState;
import ru.mibevex.ft.domain.entity.FameStep;

/**
 * One rank card of the fame train: the rank background (gray when locked), the
 * rank letter, the stars, the reward column and the requirement column. It
 * pulls the live progress from {@link FameRankState} on every {@link #update}.
 *
 * <p>Requirement values are coloured green when reached and red otherwise.
 */
public final class FameCard extends Group {

    public static final float WIDTH = 293f;
    public static final float HEIGHT = 400f;
    public static final float STEP = 295f;
    public static final int SPECIAL_STEP = 10;

    /** Neutral caption and value colour. */
    private static final Color WHITE = Color.WHITE;
    /** Reward (silver / crystal) colour, green. */
    private static final Color REWARD = Color.valueOf("00cc00");
    /** Reached requirement value. */
    private static final Color OK = Color.valueOf("00ff00");
    /** Not-reached requirement value. */
    private static final Color FAIL = Color.valueOf("ff0000");

    private final UiSkin ui;
    private final String pack;
    private final FameStep step;
    private final GrayImage background;
    private final Image current;
    private final Image next;
    private final Label fame;
    private final Label missionUp;
    private final Label missions;
    private final Label level;
    private final Label fightNum;
    private final Label silver;
    private final Label crystal;
    private final Label moneyTree;
    private final Label mine;
    private final Label shop;
    /**
     * Three bonus rows. Fewer rewards leave rows blank, and rewards past the third are not shown.
     */
    private final Label[] bonuses = new Label[3];
    /** Level-up button and its up-arrow, built lazily when first shown. */
    private Image upArrow;
    private PackButton upLevel;

    public FameCard(UiSkin ui, String pack, FameStep step, ShaderProgram gray) {
        this.ui = ui;
        this.pack = pack;
        this.step = step;
        setSize(WIDTH, HEIGHT);

        // Background: noOpen above rank 8, else bg<rank>.
        background = new GrayImage(ui.image(pack, backgroundName(step.rank())), gray);
        background.setBounds(0f, 0f, WIDTH, HEIGHT);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        addLetter(step.rank());
        addStars(step.star());

        // Marks: current and next rank, hidden until set.
        current = mark("currentRank");
        next = mark("nextRank");

        // All positions are top-left, with y counted down from the card top (see put).
        caption("Репутация", 9.5f, 148.7f, 86.05f);
        caption("Повышение", 8f, 167.1f, 119.25f);
        caption("Розыск", 8.5f, 189.05f, 110.8f);
        caption("Серебро", REWARD_COLUMN, 312.2f, 31.5f);
        caption("Кристалл", REWARD_COLUMN, 336.2f, 59.1f);

        fame = value(NEED_COLUMN, 151.2f, NEED_WIDTH, WHITE, Align.left);
        missionUp = value(NEED_COLUMN, 169.1f, NEED_WIDTH, WHITE, Align.left);
        missions = value(NEED_COLUMN, 190.05f, NEED_WIDTH, WHITE, Align.left);
        // Starts red; update only ever turns it green.
        level = value(149.95f, 74.7f, 67f, FAIL, Align.left);
        bonuses[0] = value(178.95f, 151.2f, 93.5f, WHITE, Align.left);
        bonuses[1] = value(178.95f, 169.05f, 93.5f, WHITE, Align.left);
        bonuses[2] = value(178.95f, 186.9f, 93.5f, WHITE, Align.left);
        fightNum = value(EDGE, 204.75f, 259f, WHITE, Align.center);
        silver = value(215.95f, 312.2f, 58.5f, REWARD, Align.left);
        crystal = value(215.95f, 336.2f, 58.5f, REWARD, Align.left);
        moneyTree = clipped(EDGE, 312.65f, 146.45f);
        mine = clipped(EDGE, 336.65f, 146.45f);
        shop = clipped(EDGE, 360.65f, 259f);

        fillStatic();
    }

    public int stepId() {
        return step.id();
    }

    public FameStep step() {
        return step;
    }

    /**
     * Re-reads the live progress into the card: gray background when locked, and
     * the fame, mission-up, missions and level colours.
     */
    public void update(FameRankState state, int level, boolean rankOpen, boolean overLevel) {
        // Locked ranks draw the background through the gray shader.
        background.setGray(!rankOpen);

        boolean fameReached = FameCardText.fameReached(state.fame(), step.fameLimit());
        fame.setText(FameCardText.fame(state.fame(), step.fameLimit()));
        fame.setColor(fameReached ? OK : FAIL);

        boolean levelReached = FameCardText.levelReached(step.level(), level);
        // There is no else branch, so once green the level stays green for this card.
        if (levelReached) {
            this.level.setColor(OK);
        }

        int progress = FameCardText.missionsDone(state, step.id(), step.rank(), step.missionLimit());
        missions.setText(FameCardText.missions(progress, step.missionLimit(), step.rank()));
        missions.setColor(
                FameCardText.missionsReached(progress, step.missionLimit()) ? OK : FAIL);

        // The text and its colour use the same flag, so they always agree.
        boolean upAvailable = FameCardText.missionUpReached(step.missionUp(), rankOpen || overLevel);
        missionUp.setText(FameCardText.missionUp(step.missionUp(), rankOpen || overLevel));
        missionUp.setColor(upAvailable ? OK : FAIL);
    }

    public void setCurrent(boolean on) {
        current.setVisible(on);
    }

    public void setNext(boolean on) {
        next.setVisible(on);
    }

    /**
     * Shows or hides the level-up button and its up-arrow, building them on the
     * first show.
     */
    public void setUpLevel(boolean on, Runnable onClick) {
        // Hiding before the first show builds nothing, and upLevelButton() stays null.
        if (upLevel == null) {
            if (!on) {
                return;
            }
            upArrow = new Image(ui.image(pack, "upBmp"));
            upArrow.setOrigin(Align.center);
            // The origin is set first so the arrow turns -90 degrees about its centre.
            upArrow.setRotation(-90f);
            // A negative x puts the arrow to the left of the card's own bounds.
            put(upArrow, UP_ARROW_X, UP_ARROW_Y, ui.image(pack, "upBmp").getMinWidth(),
                    ui.image(pack, "upBmp").getMinHeight());
            upLevel = new PackButton(ui, pack, "upLevelBtn",
                    ui.layout(pack).sprite("upLevelBtn").frames(), false, onClick);
            put(upLevel, UP_X, UP_Y, ui.layout(pack).sprite("upLevelBtn").width(),
                    ui.layout(pack).sprite("upLevelBtn").height());
        }
        upLevel.setVisible(on);
        upArrow.setVisible(on);
    }

    /** The level-up button, or null before it was first shown. */
    public Actor upLevelButton() {
        return upLevel;
    }

    /**
     * Shows the opened expertise: the caption
     * {@code «Открыта экспертиза ранга S: »}, the skill icon and its tooltip.
     */
    public void showSpecial(String expertiseIcon, String tooltip) {
        // Each call adds another caption, even when the icon is missing.
        caption("Открыта экспертиза ранга S: ", 178.95f, 222.7f, 84f);
        Drawable icon = ui.icon("skill", expertiseIcon);
        // An unknown icon leaves the caption without an image.
        if (icon == null) {
            return;
        }
        Image image = new Image(icon);
        image.setScaling(Scaling.fit);
        put(image, SPECIAL_X, SPECIAL_Y, SPECIAL_SIZE, SPECIAL_SIZE);
        // A null or empty tooltip adds no hover card.
        if (tooltip != null && !tooltip.isEmpty()) {
            image.setTouchable(Touchable.enabled);
            image.addListener(HudTooltip.text(ui, tooltip));
        }
    }

    /** Background atlas region: {@code noOpen} above rank 8, else {@code bg<rank>}. */
    private static String backgroundName(int rank) {
        // Rank 3 gives "bg3"; rank 9 and above share noOpen.
        return rank > 8 ? "noOpen" : "bg" + rank;
    }

    /** Rank letter, centred by its own width. */
    private void addLetter(int rank) {
        // Rank 0 has no letter image.
        if (rank == 0) {
            return;
        }
        Image letter = new Image(ui.image(pack, "rank" + rank));
        float width = ui.image(pack, "rank" + rank).getMinWidth();
        float height = ui.image(pack, "rank" + rank).getMinHeight();
        // Centred across STEP, not WIDTH: a 55px letter sits at x = (295 - 55) / 2 = 120.
        put(letter, (STEP - width) * 0.5f, LETTER_Y, width, height);
    }

    /** One star icon per star of the step. */
    private void addStars(int stars) {
        for (int i = 0; i < stars; i++) {
            Image star = new Image(ui.image(pack, "star"));
            // Stars start at x 28 and sit 30px apart, so the third star is at x 88.
            put(star, STAR_X + i * STAR_STEP, STAR_Y, ui.image(pack, "star").getMinWidth(),
                    ui.image(pack, "star").getMinHeight());
        }
    }

    /** A current/next mark, hidden by default. */
    private Image mark(String name) {
        Image image = new Image(ui.image(pack, name));
        put(image, MARK_X, MARK_Y, ui.image(pack, name).getMinWidth(),
                ui.image(pack, name).getMinHeight());
        image.setVisible(false);
        return image;
    }

    /** Fills the progress-independent values from the step config. */
    private void fillStatic() {
        level.setText(FameCardText.level(step.level()));
        fightNum.setText(FameCardText.fightNum(step.fightNum()));
        CurrencyLabels.set(silver, step.silver(), ui);
        crystal.setText(String.valueOf(step.crystal()));
        moneyTree.setText(FameCardText.moneyTree(step.moneyTree()));
        mine.setText(FameCardText.mine(step.mineLv()));
        shop.setText(FameCardText.shop(step.skillShop()));

        List<FameStep.Bonus> rewards = step.bonuses();
        for (int i = 0; i < bonuses.length; i++) {
            // Each line is the property name, a plus sign and the value, e.g. a value of 5 gives
            // "<name>+5".
            bonuses[i].setText(i < rewards.size()
                    ? FameProperties.name(rewards.get(i).propertyId()) + "+" + rewards.get(i).value()
                    : "");
        }
    }

    /** A left-aligned caption with a 20px row. */
    private Label caption(String text, float x, float y, float width) {
        Label label = new Label(text, ui.skin(), "default");
        label.setColor(WHITE);
        label.setAlignment(Align.left);
        put(label, x, y, width, LINE);
        return label;
    }

    /** A clipped label: ellipsis, left edge. */
    private Label clipped(float x, float y, float width) {
        // Same as a value label: white and left-aligned, with an ellipsis when the text is too
        // long.
        Label label = value(x, y, width, WHITE, Align.left);
        label.setEllipsis(true);
        return label;
    }

    /** A requirement/reward value label with a 20px row. */
    private Label value(float x, float y, float width, Color color, int align) {
        Label label = new Label("", ui.skin(), "default");
        label.setColor(color);
        label.setAlignment(align);
        label.setEllipsis(true);
        put(label, x, y, width, LINE);
        return label;
    }

    /** Places an actor by its top-left Y measured down from the card top. */
    private <T extends Actor> T put(T actor, float x, float y, float width, float height) {
        // Flips top-down y to scene2d's bottom-up y. A 20px row at y 148.7 gets 400 - 148.7 - 20 =
        // 231.3, rounded to 231. Only x and y are rounded.
        actor.setBounds(Math.round(x), Math.round(HEIGHT - y - height), width, height);
        addActor(actor);
        return actor;
    }

    /** Caption and value row height. */
    private static final float LINE = 20f;
    private static final float MARK_X = 10f;
    private static final float MARK_Y = 17f;
    /**
     * Stars row starts at x 28, spaced STAR_STEP apart, with the top at y 83 from the card top.
     */
    private static final float STAR_X = 28f;
    private static final float STAR_Y = 83f;
    private static final float STAR_STEP = 30f;
    private static final float LETTER_Y = 15f;
    private static final float NEED_COLUMN = 80f;
    private static final float NEED_WIDTH = 92.95f;
    private static final float REWARD_COLUMN = 163.45f;
    private static final float SPECIAL_X = 200f;
    private static final float SPECIAL_Y = 238f;
    private static final float SPECIAL_SIZE = 40f;
    private static final float UP_ARROW_X = -35f;
    private static final float UP_ARROW_Y = 150f;
    private static final float UP_X = 80f;
    private static final float UP_Y = 87f;
    private static final float NEED_GAP = 6f;
    private static final float EDGE = 17f;
}
