/*
 * Builds and drives the arena HUD. The constructor lays out every image, label, bar and button
 * from the pack's layout into three groups. place() pins those groups to the frame's top-left,
 * top-centre and top-right, and a full-frame click blocker sits on top of them. show() reads the
 * player, board, tops, prices and purchase counts from the grinder use case and redraws them. It
 * compares each value with a cached "shown" copy, so gain effects and the combo number fire only
 * on increases. stats() supplies gold, silver, level and rating, and keeps the gold that the heal,
 * inspire and auto-heal checks use. While the HUD is visible, act() runs update() every frame;
 * update() ticks the event clock, the protection countdown, the combo timeout and the queued
 * strike playbacks. reset() puts all of this back to the empty state.
 */
package ru.mibevex.ft.adapters.ui.module.grinder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudButton;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GrinderBoard;
import ru.mibevex.ft.domain.entity.GrinderCosts;
import ru.mibevex.ft.domain.entity.GrinderFighter;
import ru.mibevex.ft.domain.entity.GrinderTeam;
import ru.mibevex.ft.domain.entity.GrinderTopRow;
import ru.mibevex.ft.domain.entity.GrinderTops;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.GrinderPlan;

/**
 * The arena HUD: the player's plate and the shop panels on the left, the list buttons in the
 * centre, the team scores on the right, and a transparent blocker over everything while fighting.
 */
public final class GrinderHud extends HudView {

    /**
     * Callbacks the HUD hands its work to: opening other panels, leaving, effects, damage pops,
     * alerts and confirmations. The HUD never does these itself; it only decides when to call
     * them.
     */
    public interface Actions {

        /** Opens the combo panel. */
        void openCombo();

        /** Opens the fights panel. */
        void openFights();

        /**
         * Opens the fight list; wired to the centre "fightListBtn".
         */
        void openList();

        /** Leaves the arena. */
        void leave();

        /** Plays an effect by its id. */
        void effect(int effectId);

        /** Shows one damage value on the given role. */
        void damage(String role, long amount);

        /**
         * Reports that the given role has died.
         */
        void died(String role);

        /**
         * Called by attack() right after the new strike is queued, before any of its damage pops
         * are shown.
         */
        void strike(String attacker, String defender);

        /** Shows an alert with the given text. */
        void alert(String text);

        /** Asks for confirmation and runs {@code confirmed} on yes. */
        void confirm(String focus, String text, Runnable confirmed);

        /**
         * Opens the payment screen; wired to the left "rechargeBtn".
         */
        void openPayment();

    }

    /**
     * The asset pack that every layout, region, drawable and button lookup in this class reads
     * from.
     */
    public static final String GRINDER_PACK = "pvpWait";

    /**
     * Where the top stripes are cut: the left parts up to the plate and orb widths, the right
     * parts from the score and orb-timer positions on.
     */
    private static final float BAR_PLATE_WIDTH = 280f;
    private static final float ORB_WIDTH = 120f;
    /**
     * Example: with a 1000-px topbar the right slice covers pixels 800 to 1000, placed at the
     * topbar's x plus 800.
     */
    private static final float BAR_SCORE_FROM = 800f;
    private static final float ORB_TIMER_FROM = 760f;

    /** Where the combo number is shown, in Flash coordinates. */
    private static final float COMBO_X = 268f;
    private static final float COMBO_MID_Y = 220f;
    /**
     * Number of damage pops per attack, and the divisor in share(). The same value is passed to
     * every button made by button() and to the heal confirm button.
     */
    private static final int STRIKES = 3;
    /** Seconds between two damage pops of one strike. */
    private static final float STRIKE_SECONDS = 1f;

    /**
     * RGBA8888 value with full alpha, used for the gold amount.
     */
    private static final Color GOLD_COLOUR = new Color(0xffd050ff);
    /**
     * How long, in seconds, the combo title and number stay visible after an increase; counted
     * down in update().
     */
    private static final float COMBO_SECONDS = 2f;
    /**
     * Portrait top-left in Flash coordinates; showSelf() turns the y into scene space through
     * flip().
     */
    private static final float PORTRAIT_X = 28f;
    private static final float PORTRAIT_Y = 30f;

    private final UiAssets assets;
    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final GrinderUseCase grinder;
    private final Actions actions;
    /**
     * Layout of GRINDER_PACK, read once here; every element's bounds come from it by key.
     */
    private final UiLayout layout;

    /**
     * The three anchor groups. Children are placed in base-size coordinates, and place() shifts
     * whole groups when the frame is larger.
     */
    private final Group left = new Group();
    private final Group center = new Group();
    private final Group right = new Group();

    private final Image portrait;
    private final HudBar hpBar;
    private final Label name;
    private final Label level;
    private final Label rank;
    private final Label honour;
    private final Label hpText;
    private final Label score;
    private final Label killing;
    private final Label addFight;
    private final Label gold;
    private final Label silver;
    private final Label power;
    private final Image comboTitle;
    /**
     * Digit-image actor for the combo count, shown together with comboTitle and hidden when
     * comboTime runs out.
     */
    private final ComboNumber comboNumber;

    private final Group healPanel;
    private final Label healPrice;
    private final Label autoPrice;
    private final Image autoHeal;
    private final Group inspirePanel;
    private final Label inspirePrice;
    private final Label inspireTenPrice;
    private final Image protectPanel;
    private final Label protectTime;

    private final HudBar blueBar;
    private final HudBar redBar;
    private final Label eventTime;
    private final Label blueScore;
    private final Label redScore;
    private final Label[] blueBest;
    /**
     * Five labels per team from bestLabels(): two caption rows, the name, the honour, and the
     * combo count on the name's line.
     */
    private final Label[] redBest;

    private final Group waitPlate;
    private final Label waitPerson;
    /**
     * Transparent full-frame image that catches clicks while the use case reports a fight.
     */
    private final Image fightBlocker;

    // The tooltip showing each label's full text.
    private final Map<Label, TextTooltip> fullText = new HashMap<>();

    /**
     * Builds every child once. Later calls only change text, fractions, drawables and visibility.
     */
    public GrinderHud(UiAssets assets, UiSkin ui, GameDataRepository gameData,
                      GrinderUseCase grinder, Actions actions) {
        this.assets = assets;
        this.ui = ui;
        this.gameData = gameData;
        this.grinder = grinder;
        this.actions = actions;
        this.layout = assets.layout(GRINDER_PACK);
        setSize(BASE_WIDTH, BASE_HEIGHT);
        // With childrenOnly, empty space in the HUD and its groups passes touches through to
        // whatever lies beneath; only real children take input.
        setTouchable(Touchable.childrenOnly);
        left.setTouchable(Touchable.childrenOnly);
        center.setTouchable(Touchable.childrenOnly);
        right.setTouchable(Touchable.childrenOnly);
        addActor(left);
        addActor(center);
        addActor(right);

        // The top stripes are drawn as a left and a right slice, leaving out the span between.
        slice(left, "topbar", 0, BAR_PLATE_WIDTH);
        // The right slice starts 800 px into the art and runs to its end, so the middle stretch of
        // the stripe is never drawn.
        slice(right, "topbar", BAR_SCORE_FROM, layout.width("topbar") - BAR_SCORE_FROM);
        slice(left, "orbs", 0, ORB_WIDTH);
        slice(right, "orbs", ORB_TIMER_FROM, layout.width("orbs") - ORB_TIMER_FROM);
        picture(left, "brLabel");

        portrait = new Image();
        portrait.setTouchable(Touchable.disabled);
        left.addActor(portrait);
        hpBar = bar(left, "hpFill");
        name = label(left, "nameTxt", Align.center, Color.WHITE);
        // Overrides the layout's x and width but keeps its y and height.
        name.setBounds(118, name.getY(), 80, name.getHeight());
        level = label(left, "levelTxt", Align.center, Color.WHITE);
        rank = label(left, "pvpLevelTxt", Align.center, Color.WHITE);
        rank.setBounds(202, rank.getY(), 60, rank.getHeight());
        honour = label(left, "honourTxt", Align.left, Color.WHITE);
        hpText = label(left, "hpTxt", Align.center, Color.WHITE);
        // Spans the HP text over the bar's bounds so it is centred on the bar.
        hpText.setBounds(hpBar.getX(), hpText.getY(), hpBar.getWidth(), hpText.getHeight());
        score = label(left, "scoreTxt", Align.left, Color.WHITE);
        killing = label(left, "killingTxt", Align.center, Color.WHITE);
        // Score and killing sit a little higher than their layout rows.
        score.moveBy(0, 6);
        killing.moveBy(0, 6);
        addFight = label(left, "addfightTxt", Align.center, Color.WHITE);
        // Gold, silver and power have no layout element; free() places them from Flash
        // coordinates, e.g. gold at Flash y 10 and height 16 ends up at scene y 650 − 10 − 16 =
        // 624.
        gold = free(left, 65, 10, 85, 16, Align.left, GOLD_COLOUR);
        silver = free(left, 155, 10, 80, 16, Align.left, Color.WHITE);
        power = free(left, 100, 128, 120, 16, Align.left, Color.WHITE);

        comboTitle = picture(left, "comboTitle");
        comboTitle.setVisible(false);
        // Created hidden; showCombo() sets its digits, size and position.
        comboNumber = new ComboNumber(ui);
        left.addActor(comboNumber);

        healPanel = panel("healPanel");
        left.addActor(healPanel);
        healPrice = panelLabel(healPanel, "healPanel", "healPriceTxt", Align.left);
        healPrice.setWidth(61);
        autoPrice = panelLabel(healPanel, "healPanel", "autoPriceTxt", Align.left);
        {
            // The confirm button's slot is measured from the panel's top.
            UiLayout.Slot confirm = layout.sprite("healPanel").slot("healConfirmBtn");
            float h = layout.height("healBtn");
            // Flips the slot's top-measured y inside the panel. Example: panel height 150, topY
            // 100, button height 30 gives y = 150 − 100 − 30 = 20.
            float y = healPanel.getHeight() - confirm.topY() - h;
            HudButton healConfirm;
            healPanel.addActor(healConfirm = new HudButton(assets, GRINDER_PACK, "healBtn",
                    confirm.x(), y, layout.width("healBtn"), h, STRIKES, this::buyHeal));
        }
        // The checkbox position is given in Flash coordinates inside the panel; panelCheckbox()
        // flips it.
        autoHeal = panelCheckbox(healPanel, "autoHeal", 135.95f, 94.05f);
        healPanel.setVisible(false);

        inspirePanel = panel("inspirePanel");
        left.addActor(inspirePanel);
        inspirePrice = panelLabel(inspirePanel, "inspirePanel", "inspirePriceTxt", Align.left);
        inspireTenPrice = panelLabel(inspirePanel, "inspirePanel", "inspireTenPriceTxt", Align.left);
        panelButton(inspirePanel, "inspirePanel", "inspireOneBtn", () -> buyInspire(false));
        panelButton(inspirePanel, "inspirePanel", "inspireTenBtn", () -> buyInspire(true));
        inspirePanel.setVisible(false);

        // The two panels toggle against each other, so opening one closes the other and at most
        // one is open at a time.
        button(left, "healBtn", () -> togglePanel(healPanel, inspirePanel));
        button(left, "inspireBtn", () -> togglePanel(inspirePanel, healPanel));
        button(left, "rechargeBtn", actions::openPayment);

        button(center, "fightListBtn", actions::openList);
        button(center, "fightResultBtn", actions::openFights);
        button(center, "comboBtn", actions::openCombo);
        protectPanel = picture(center, "protectPanel");
        protectPanel.setVisible(false);
        protectTime = label(center, "protectTimeTxt", Align.center, Color.WHITE);

        blueBar = bar(right, "scoreBlueFill");
        redBar = bar(right, "scoreRedFill");
        eventTime = label(right, "endTimeTxt", Align.center, Color.WHITE);
        blueScore = label(right, "blueScoreTxt", Align.center, Color.WHITE);
        redScore = label(right, "redScoreTxt", Align.center, Color.WHITE);
        blueBest = bestLabels(right, "blueOneTxt");
        redBest = bestLabels(right, "redOneTxt");
        button(right, "returnBtn", actions::leave);

        // Unlike the other panels, this one is positioned again from the layout right after
        // panel(); it is hidden until show() finds the player off the arena.
        waitPlate = panel("waitBg");
        waitPlate.setPosition(layout.x("waitBg"), layout.y("waitBg"));
        right.addActor(waitPlate);
        waitPerson = panelLabel(waitPlate, "waitBg", "waitPersonTxt", Align.center);
        waitPlate.setVisible(false);

        // A transparent blocker over the whole HUD that swallows clicks while fighting.
        fightBlocker = new Image(ui.skin().newDrawable("white", 0, 0, 0, 0));
        fightBlocker.setBounds(0, 0, BASE_WIDTH, BASE_HEIGHT);
        fightBlocker.setVisible(false);
        fightBlocker.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float touchX, float touchY) {
                // Shows the same text that buyHeal() shows for IN_FIGHT.
                actions.alert("Невозможно сделать это в бою");
            }
        });
        // Added last so it is the topmost child; scene2d hit-tests children from last to first, so
        // it catches clicks before any button under it.
        addActor(fightBlocker);
    }

    /**
     * Keeps the HUD at base size and shifts the groups instead of scaling them.
     */
    @Override
    public void place(float frameWidth, float frameHeight) {
        // Rounds to whole pixels. Example: a 1280×720 frame gives 30 and 70, so left goes to (0,
        // 70), center to (15, 70) and right to (30, 70). The groups stay at the top edge, and the
        // centre and right groups follow the horizontal middle and the right edge.
        float extraWidth = Math.round(frameWidth - BASE_WIDTH);
        float extraHeight = Math.round(frameHeight - BASE_HEIGHT);
        left.setPosition(0, extraHeight);
        center.setPosition(Math.round(extraWidth / 2), extraHeight);
        right.setPosition(extraWidth, extraHeight);
        // The blocker covers the whole frame.
        fightBlocker.setBounds(0, 0, frameWidth, frameHeight);
    }

    /**
     * Full refresh from the grinder use case. Call it after each state change, since the gain
     * effects compare against the values from the previous call.
     */
    public void show() {
        // The event timer shows the daily state as its tooltip.
        eventTime.setTouchable(Touchable.enabled);
        // Replaces any TextTooltip already on the timer, so repeated show() calls do not stack
        // listeners.
        HudTooltip.replace(eventTime, listener -> listener instanceof TextTooltip,
                HudTooltip.text(ui, GrinderDailyText.help(grinder.dailyState(),
                        grinder.dailyStateFresh())));
        GrinderFighter self = grinder.self();
        showSelf(self);
        showScore(grinder.board(), grinder.tops());
        // Compares the purchase counts with the previous call before the prices are redrawn.
        showBoughtEffects();
        showPrices();
        // The waiting plate is hidden once the player is on the arena.
        waitPlate.setVisible(!grinder.onArena());
        waitPerson.setText(String.valueOf(grinder.waiting()));
        fightBlocker.setVisible(grinder.fighting());
        // Runs last, after the gold-independent state is drawn; it only acts when auto-heal is on.
        runAutoHeal();
    }

    /**
     * Level and power show empty text for values of zero or below. The gold kept here feeds the
     * heal, inspire and auto-heal checks, and stays 0 until the first call.
     */
    public void stats(PlayerStats stats) {
        money(gold, stats.gold());
        money(silver, stats.silver());
        // Uses setText rather than bounded(), so the level gets no shrinking and no tooltip.
        level.setText(stats.level() > 0 ? String.valueOf(stats.level()) : "");
        bounded(power, stats.battleRating() > 0 ? String.valueOf(stats.battleRating()) : "");
        goldAmount = stats.gold();
    }

    /**
     * A new attack drops every queued playback that involves either role, together with any pops
     * it had not yet shown, and then queues its own three pops.
     */
    public void attack(String attacker, String defender, long attackerDamage, long defenderDamage) {
        removeStrikes(attacker, defender);
        strikes.add(new StrikePlayback(attacker, defender, attackerDamage, defenderDamage));
        fightBlocker.setVisible(grinder.fighting());
        actions.strike(attacker, defender);
    }

    public void attackEnded() {
        // Drops every queued playback, whichever roles it involves.
        strikes.clear();
        fightBlocker.setVisible(grinder.fighting());
    }

    /**
     * Ends only the playbacks that involve either of the two roles; others keep playing.
     */
    public void attackEnded(String attacker, String defender) {
        removeStrikes(attacker, defender);
        fightBlocker.setVisible(grinder.fighting());
    }

    private void removeStrikes(String a, String b) {
        // Drops every queued strike that involves either side.
        strikes.removeIf(s -> s.involves(a) || s.involves(b));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isVisible()) {
            update(delta);
        }
    }

    /**
     * Public so it can also be driven directly. Delta is in seconds and feeds the combo timeout
     * and the strike playbacks.
     */
    public void update(float delta) {
        long now = System.currentTimeMillis();
        // Passes the wall clock rather than the delta, so the countdown follows real time even
        // across skipped frames.
        showClock(eventTime, grinder.board().endsAt(), now, true);
        showProtect();
        if (comboTime > 0) {
            comboTime -= delta;
            // Hides both combo parts together once the timer reaches or passes zero.
            if (comboTime <= 0) {
                comboTitle.setVisible(false);
                comboNumber.setVisible(false);
            }
        }
        playStrikes(delta);
    }

    /** Advances every queued strike; finished ones are dropped. */
    private void playStrikes(float delta) {
        // Walks the list backwards so that removing index i does not shift the entries still to be
        // visited.
        for (int i = strikes.size() - 1; i >= 0; i--) {
            if (strikes.get(i).advance(delta, actions)) {
                strikes.remove(i);
            }
        }
    }

    /** One third of the damage; the last pop also takes the remainder of the division. */
    private static long share(long damage, boolean last) {
        // Integer division: 10 damage gives pops of 3, 3 and 10 − 3×2 = 4, so the three pops add
        // up to the full amount.
        long part = damage / STRIKES;
        return last ? damage - part * (STRIKES - 1) : part;
    }

    /**
     * Active damage playbacks. attack() adds one; playStrikes() removes each when its last pop is
     * shown.
     */
    private final List<StrikePlayback> strikes = new ArrayList<>();

    /**
     * Returns everything to the state of a fresh HUD: no strikes, auto-heal off, panels and combo
     * hidden, blank texts and empty bars.
     */
    public void reset() {
        attackEnded();
        fightBlocker.setVisible(false);
        setAutoHeal(false);
        healPanel.setVisible(false);
        inspirePanel.setVisible(false);
        comboTitle.setVisible(false);
        comboNumber.setVisible(false);
        comboTime = 0;
        // Resetting the caches to −1 means the next show() sets baselines without firing gain
        // effects, and the next clock tick writes its text.
        shownEventSec = shownProtectSec = -1;
        // Killing goes back to 0, not −1, so the first show() with a positive killing count shows
        // the combo.
        shownKilling = 0;
        shownHonour = shownScore = shownInspire = shownRecover = shownRank = -1;
        protectPanel.setVisible(false);
        protectTime.setVisible(false);
        portrait.setVisible(false);
        // Goes through bounded() so each label's tooltip is emptied and its touch disabled as
        // well.
        for (Label label : new Label[]{name, rank, honour, hpText, score, killing, addFight,
                blueScore, redScore, waitPerson, eventTime, protectTime}) {
            bounded(label, "");
        }
        for (Label[] best : new Label[][]{blueBest, redBest}) {
            for (Label row : best) {
                bounded(row, "");
            }
        }
        hpBar.setFraction(0f);
        blueBar.setFraction(0f);
        redBar.setFraction(0f);
    }

    /**
     * With no fighter, blanks the player plate and returns without touching the caches used for
     * gain effects.
     */
    private void showSelf(GrinderFighter self) {
        if (self == null) {
            portrait.setVisible(false);
            for (Label label : new Label[]{name, rank, honour, hpText, score, killing, addFight}) {
                bounded(label, "");
            }
            hpBar.setFraction(0f);
            return;
        }
        // The portrait is looked up by the id given through role(), not from the fighter; an empty
        // key means no picture.
        String key = gameData.headOfRole(roleId());
        var picture = key.isEmpty() ? null : ui.picture(key);
        portrait.setDrawable(picture);
        portrait.setVisible(picture != null);
        if (picture != null) {
            // Sizes the portrait to the picture's natural size and flips its Flash top-left into
            // scene y.
            portrait.setBounds(PORTRAIT_X, flip(PORTRAIT_Y, picture.getMinHeight()),
                    picture.getMinWidth(), picture.getMinHeight());
        }
        bounded(name, self.name());
        bounded(rank, GrinderText.rank(grinder.rankOf(self.killing())));
        bounded(honour, "Честь: " + self.honour());
        bounded(hpText, self.hp() + "/" + self.maxHp());
        hpBar.setFraction(self.hpFraction());
        bounded(score, String.valueOf(self.score()));
        bounded(killing, String.valueOf(self.maxKilling()));
        // Shows the inspire bonus as a percentage, e.g. 3 inspires at 5 % each give "15%". It uses
        // setText, so no shrinking and no tooltip.
        addFight.setText(self.killing() >= 0
                ? grinder.inspireTimes() * grinder.costs().inspirePercent() + "%" : "");

        // Shows the combo only when the count rose above the last value shown; a fall or an equal
        // value just updates the cache.
        if (self.killing() > shownKilling) {
            showCombo(self.killing());
        }
        shownKilling = self.killing();
        // Gain effects only fire once a first value has been shown.
        if (shownHonour >= 0 && self.honour() > shownHonour) {
            actions.effect(81);
        }
        if (shownScore >= 0 && self.score() > shownScore) {
            actions.effect(82);
        }
        int newRank = grinder.rankOf(self.killing());
        // Fires no effect for rank 0 or for ranks beyond the effect table, since it indexes
        // RANK_EFFECT at newRank − 1.
        if (shownRank >= 0 && newRank > shownRank && newRank > 0
                && newRank - 1 < GrinderText.RANK_EFFECT.length) {
            actions.effect(GrinderText.RANK_EFFECT[newRank - 1]);
        }
        shownHonour = self.honour();
        shownScore = self.score();
        shownRank = newRank;
    }

    /**
     * Last killing count shown; starts at 0, so a first positive value counts as a rise.
     */
    private int shownKilling;
    private int shownHonour = -1;
    private int shownScore = -1;

    private void showCombo(int value) {
        comboNumber.setValue(value);
        // Centres the digits vertically on Flash y 220, i.e. scene y 650 − 220 = 430 minus half
        // their height.
        comboNumber.setPosition(COMBO_X, flip(COMBO_MID_Y, 0) - comboNumber.getHeight() / 2f);
        comboNumber.setVisible(true);
        // Sets the title's x just right of the digits; its y stays at its layout value.
        comboTitle.setX(comboNumber.getWidth() + COMBO_X);
        comboTitle.setVisible(true);
        comboTime = COMBO_SECONDS;
    }

    private void showScore(GrinderBoard board, GrinderTops tops) {
        // Each team's text shows its score out of the total, while the bars take their fractions
        // from the board.
        int total = board.totalScore();
        bounded(blueScore, board.blueScore() + "/" + total);
        bounded(redScore, board.redScore() + "/" + total);
        blueBar.setFraction(board.fraction(GrinderTeam.BLUE));
        redBar.setFraction(board.fraction(GrinderTeam.RED));
        showBest(blueBest, tops, GrinderTeam.BLUE);
        showBest(redBest, tops, GrinderTeam.RED);
    }

    private void showBest(Label[] labels, GrinderTops tops, GrinderTeam team) {
        GrinderTopRow best = tops.best(team);
        // The caption is split after " в " onto two rows.
        String caption = team == GrinderTeam.BLUE ? "Сильнейший маг в синей команде"
                : "Сильнейший маг в красной команде";
        // " в " starts at index 14 in both captions, so split is 16. Row 0 takes the first 16
        // characters, ending with "в", and row 1 starts at 17, after the space.
        int split = caption.indexOf(" в ") + 2;
        bounded(labels[0], caption.substring(0, split));
        bounded(labels[1], caption.substring(split + 1));
        bounded(labels[2], best == null ? "" : best.name());
        // Index 4 shares the name's line (see bestLabels) and index 3 takes the fourth line; with
        // no best row, both are blanked.
        bounded(labels[4], best == null ? "" : best.killing() + " Комбо-удар");
        bounded(labels[3], best == null ? "" : "Честь " + best.score());
    }

    /**
     * Fires effect 79 when the inspire count rose and effect 80 when the recover count rose since
     * the previous call.
     */
    private void showBoughtEffects() {
        int inspire = grinder.inspireTimes();
        int recover = grinder.recoverTimes();
        // Purchase effects only fire once a first value has been seen.
        if (shownInspire >= 0 && inspire > shownInspire) {
            actions.effect(79);
        }
        if (shownRecover >= 0 && recover > shownRecover) {
            actions.effect(80);
        }
        shownInspire = inspire;
        shownRecover = recover;
    }

    private int shownInspire = -1;
    private int shownRecover = -1;
    private int shownRank = -1;

    private void showPrices() {
        GrinderCosts costs = grinder.costs();
        bounded(healPrice, GrinderText.price(costs.healGold()));
        // The auto-heal price shows the same heal cost as a single heal.
        bounded(autoPrice, GrinderText.price(costs.healGold()));
        bounded(inspirePrice, GrinderText.price(costs.inspireGold()));
        bounded(inspireTenPrice, GrinderText.price(costs.inspireTenGold()));
    }

    /**
     * Seconds last written to protectTime; −1 forces the next positive value to be written.
     */
    private int shownProtectSec = -1;

    /** Shows the protection panel and its countdown while protection lasts. */
    private void showProtect() {
        // Read on every update(); the panel and its number show only while the value is above
        // zero.
        int seconds = grinder.protectionSeconds();
        boolean active = seconds > 0;
        protectPanel.setVisible(active);
        protectTime.setVisible(active);
        if (!active) {
            shownProtectSec = -1;
            return;
        }
        // Skips setText when the second is unchanged, so the label is not rewritten on every
        // frame.
        if (seconds != shownProtectSec) {
            shownProtectSec = seconds;
            protectTime.setText(String.valueOf(seconds));
        }
    }

    /**
     * Seconds last written by showClock(). showClock() is only called for the event timer, so the
     * cache belongs to that label.
     */
    private int shownEventSec = -1;

    /**
     * Shows the time left until {@code endMillis}, as mm:ss or in seconds; empty when there is no
     * end. The label is only updated when the second changes.
     */
    private void showClock(Label target, long endMillis, long now, boolean minutes) {
        if (endMillis <= 0) {
            target.setText("");
            shownEventSec = -1;
            return;
        }
        // Integer division truncates: 125 000 ms left gives 125 s, shown as "02:05". A time
        // already past is shown as 0.
        int sec = (int) Math.max(0, (endMillis - now) / 1000);
        if (sec == shownEventSec) {
            return;
        }
        shownEventSec = sec;
        target.setText(minutes
                ? String.format("%02d:%02d", sec / 60, sec % 60) : String.valueOf(sec));
    }

    private long goldAmount;

    /**
     * wholeStint picks the ten-purchase price and the PVP_INSPIRE_TEN confirmation key.
     */
    private void buyInspire(boolean wholeStint) {
        GrinderCosts costs = grinder.costs();
        int price = costs.inspirePrice(wholeStint);
        // Only NO_GOLD is refused here; any other result goes to a confirmation, which runs
        // grinder.inspire on yes.
        switch (grinder.checkInspire(wholeStint, goldAmount())) {
            case NO_GOLD -> actions.alert("Недостаточно золота");
            default -> actions.confirm(wholeStint ? "PVP_INSPIRE_TEN" : "PVP_INSPIRE",
                    GrinderText.inspireConfirm(wholeStint, price),
                    () -> grinder.inspire(wholeStint));
        }
    }

    private void buyHeal() {
        // Each refusal shows its own alert; any other result asks for confirmation and heals on
        // yes.
        switch (grinder.checkHeal(goldAmount())) {
            case NO_GOLD -> actions.alert("Недостаточно золота");
            case FULL_HP -> actions.alert("HP полный.");
            case IN_FIGHT -> actions.alert("Невозможно сделать это в бою");
            default -> actions.confirm("PVP_RECOVER_LIFE",
                    GrinderText.healConfirm(grinder.costs().healGold()), grinder::heal);
        }
    }

    /**
     * Whether auto-heal is on; changed only through setAutoHeal(), which also swaps the checkbox
     * art.
     */
    private boolean autoHealOn;

    public boolean autoHeal() {
        return autoHealOn;
    }

    /** Shows the inspire panel and hides the heal panel. */
    public void showInspirePanel() {
        healPanel.setVisible(false);
        inspirePanel.setVisible(true);
    }

    /** Shows the heal panel and hides the inspire panel. */
    public void showHealPanel() {
        inspirePanel.setVisible(false);
        healPanel.setVisible(true);
    }

    public void hidePanels() {
        inspirePanel.setVisible(false);
        healPanel.setVisible(false);
    }

    /**
     * Hides the other panel first, then flips this one, so a second click on the same button
     * closes it.
     */
    private void togglePanel(Group panel, Group other) {
        other.setVisible(false);
        panel.setVisible(!panel.isVisible());
    }

    // ---- helpers -----------------------------------------------------------------

    private long goldAmount() {
        return goldAmount;
    }

    private int roleId() {
        return selfRoleId;
    }

    public void role(int roleId) {
        selfRoleId = roleId;
    }

    /**
     * Role id given through role(); 0 until then. showSelf() uses it for the portrait lookup.
     */
    private int selfRoleId;

    /**
     * Seconds of combo display left; above zero only while the combo is visible.
     */
    private float comboTime;

    /** A horizontal slice of a region, drawn through the region's own texture coordinates. */
    static final class RegionSlice extends Actor {
        private final TextureRegion whole;
        private final int from;
        private final int width;
        private final Runnable request;

        RegionSlice(TextureRegion whole, int from, int width, Runnable request) {
            this.whole = whole;
            this.from = from;
            this.width = width;
            this.request = request;
            setTouchable(Touchable.disabled);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Calls the request callback (here assets.request for the pack) before every draw.
            request.run();
            // The u-offset of pixel x in the region is whole.u + x * uPerPixel.
            float uPerPixel = (whole.getU2() - whole.getU()) / whole.getRegionWidth();
            // Example: a region with u from 0.25 to 0.75 and 1000 px wide gives 0.0005 per pixel,
            // so pixels 800–1000 map to u 0.65–0.75.
            float u1 = whole.getU() + from * uPerPixel;
            float u2 = whole.getU() + (from + width) * uPerPixel;
            float packed = batch.getPackedColor();
            Color tint = getColor();
            batch.setColor(tint.r, tint.g, tint.b, tint.a * parentAlpha);
            // Passes V2 as the bottom v and V as the top, as TextureRegion drawing does, so the
            // slice is drawn upright.
            batch.draw(whole.getTexture(), getX(), getY(), getWidth(), getHeight(),
                    u1, whole.getV2(), u2, whole.getV());
            // Puts back the batch colour so that the tint does not carry over to later actors.
            batch.setPackedColor(packed);
        }
    }

    /** The combo count, drawn from the "skill" digit images of the common pack. */
    private static final class ComboNumber extends Actor {
        private static final String COMMON = "common";

        private final UiSkin ui;
        private final List<TextureRegion> digits = new ArrayList<>();

        ComboNumber(UiSkin ui) {
            this.ui = ui;
            setTouchable(Touchable.disabled);
            setVisible(false);
        }

        /**
         * Negative values are shown as 0. Each digit character selects the "skill" region of the
         * same digit, and the actor is sized to their total width and tallest height.
         */
        void setValue(int value) {
            digits.clear();
            String text = String.valueOf(Math.max(0, value));
            float width = 0;
            float height = 0;
            for (int i = 0; i < text.length(); i++) {
                TextureRegion digit = ui.region(COMMON, "skill" + text.charAt(i));
                digits.add(digit);
                width += digit.getRegionWidth();
                height = Math.max(height, digit.getRegionHeight());
            }
            setSize(width, height);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Draws untinted apart from alpha, and leaves the batch opaque white afterwards.
            batch.setColor(1, 1, 1, getColor().a * parentAlpha);
            float x = getX();
            for (TextureRegion digit : digits) {
                // Centres each digit vertically inside the tallest digit's height.
                batch.draw(digit, x, getY() + (getHeight() - digit.getRegionHeight()) * 0.5f);
                x += digit.getRegionWidth();
            }
            batch.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Rounds the slice span to whole pixels and places it at the element's x plus the offset, so
     * it sits where that part of the full art would be.
     */
    private void slice(Group parent, String key, float offset, float width) {
        TextureRegion whole = assets.region(GRINDER_PACK, key);
        Actor actor = new RegionSlice(whole, Math.round(offset), Math.round(width),
                () -> assets.request(GRINDER_PACK));
        actor.setBounds(layout.x(key) + offset, layout.y(key), width, layout.height(key));
        parent.addActor(actor);
    }

    private Image picture(Group parent, String key) {
        Image image = new Image(ui.image(GRINDER_PACK, key));
        image.setTouchable(Touchable.disabled);
        return place(parent, image, key);
    }

    /**
     * Gives the actor the element's layout bounds and adds it to the parent; the helpers use it so
     * an element's position is read in one place.
     */
    private <T extends Actor> T place(Group parent, T actor, String key) {
        actor.setBounds(layout.x(key), layout.y(key), layout.width(key), layout.height(key));
        parent.addActor(actor);
        return actor;
    }

    /**
     * Every label starts empty, with an ellipsis and touch disabled; bounded() or tooltip() turn
     * touch on once it has text.
     */
    private Label label(Group parent, String key, int align, Color color) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setEllipsis(true);
        label.setAlignment(align);
        label.setColor(color);
        label.setTouchable(Touchable.disabled);
        return place(parent, label, key);
    }

    /**
     * Rows are 12 high from the element's top. With a 60-high element, indices 0–3 sit at y + 48,
     * 36, 24 and 12, and index 4 also at y + 24.
     */
    private Label[] bestLabels(Group parent, String key) {
        Label[] labels = new Label[5];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(parent, key, Align.left, Color.WHITE);
            // Rows 12 high from the element's top; the last row shares the third row's line.
            int textLine = i == labels.length - 1 ? 2 : i;
            labels[i].setBounds(layout.x(key),
                    layout.y(key) + layout.height(key) - (textLine + 1) * 12f,
                    layout.width(key), 12);
        }
        // The name and the combo count share a line: the count starts at 59.
        labels[2].setWidth(55);
        // The name is 55 wide, so the count starts 4 px to its right and fills the rest of the
        // line.
        labels[4].setX(layout.x(key) + 59);
        labels[4].setWidth(layout.width(key) - 59);
        return labels;
    }

    /**
     * Like label() but with explicit Flash-space bounds instead of a layout key.
     */
    private Label free(Group parent, float x, float y, float width, float height, int align, Color color) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setEllipsis(true);
        label.setAlignment(align);
        label.setColor(color);
        label.setTouchable(Touchable.disabled);
        // A label with no layout element, placed from Flash coordinates.
        label.setBounds(x, flip(y, height), width, height);
        parent.addActor(label);
        return label;
    }

    private HudBar bar(Group parent, String key) {
        HudBar view = new HudBar(assets.region(GRINDER_PACK, key));
        view.setBounds(layout.x(key), layout.y(key), layout.width(key), layout.height(key));
        view.setTouchable(Touchable.disabled);
        parent.addActor(view);
        return view;
    }

    /**
     * Buttons take their bounds from the layout element with the same key as their art.
     */
    private HudButton button(Group parent, String key, Runnable action) {
        HudButton view = new HudButton(assets, GRINDER_PACK, key,
                layout.x(key), layout.y(key), layout.width(key), layout.height(key), STRIKES, action);
        parent.addActor(view);
        return view;
    }

    /** A group with its background art stretched to the element's bounds. */
    private Group panel(String key) {
        Group group = new Group();
        group.setSize(layout.width(key), layout.height(key));
        group.setPosition(layout.x(key), layout.y(key));
        group.setTouchable(Touchable.childrenOnly);
        Image art = new Image(ui.image(GRINDER_PACK, key));
        art.setBounds(0, 0, group.getWidth(), group.getHeight());
        art.setTouchable(Touchable.disabled);
        group.addActor(art);
        return group;
    }

    /**
     * The slot's coordinates are relative to the panel, since the label is added to it.
     */
    private Label panelLabel(Group panel, String spriteKey, String labelKey, int align) {
        var slot = layout.sprite(spriteKey).label(labelKey);
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setEllipsis(true);
        label.setAlignment(align);
        label.setColor(Color.WHITE);
        label.setTouchable(Touchable.disabled);
        label.setBounds(slot.x(), slot.y(), slot.width(), slot.height());
        panel.addActor(label);
        return label;
    }

    /**
     * Sets the text and shrinks the font, down to 0.85, when it doesn't fit the label with a
     * 2-px margin. Glyphs snap to whole pixels only at the natural scale.
     */
    private void bounded(Label label, String text) {
        // Starts at scale 1 so that the preferred width is measured at natural size, not at an
        // earlier shrink.
        label.setFontScale(1f);
        label.setText(text);
        float naturalWidth = label.getPrefWidth();
        float available = Math.max(0f, label.getWidth() - 2f);
        if (naturalWidth > available && naturalWidth > 0f) {
            // Example: natural width 120 in a 100-wide label leaves 98; 98/120 ≈ 0.82 is raised to
            // the 0.85 floor, and the ellipsis handles the rest.
            label.setFontScale(Math.max(0.85f, available / naturalWidth));
        }
        ((GlowLabel) label).setIntegerGlyphs(label.getFontScaleX() == 1f);
        tooltip(label, text);
    }

    /** Shortens the amount until it fits; the tooltip keeps the full number. */
    private void money(Label label, long amount) {
        String plain = String.valueOf(amount);
        label.setFontScale(1f);
        String shown = plain;
        label.setText(shown);
        // Tries shorter forms from MoneyText.fit with one fewer character each time, stopping once
        // the text fits or after trying 1. A 7-digit amount tries 6, 5, … characters.
        for (int chars = plain.length() - 1; label.getPrefWidth() > label.getWidth() - 2f && chars > 0; chars--) {
            shown = MoneyText.fit(amount, chars);
            label.setText(shown);
        }
        // bounded() sets the tooltip to the shortened text, so the full number is written after it
        // to replace that text.
        bounded(label, shown);
        tooltip(label, plain);
    }

    /** Shows the label's full text on hover; an empty label takes no input. */
    private void tooltip(Label label, String text) {
        TextTooltip tip = fullText.get(label);
        if (tip == null) {
            tip = HudTooltip.text(ui, text);
            fullText.put(label, tip);
            label.addListener(tip);
        } else {
            HudTooltip.setText(tip, text);
        }
        // A label with no text takes no input, so it can neither show nor block anything.
        label.setTouchable(text.isEmpty() ? Touchable.disabled : Touchable.enabled);
        if (text.isEmpty()) {
            tip.hide();
        }
    }

    private void panelButton(Group panel, String spriteKey, String buttonKey, Runnable action) {
        var slot = layout.sprite(spriteKey).button(buttonKey);
        HudButton button = new HudButton(assets, GRINDER_PACK, buttonKey, slot.x(), slot.y(),
                slot.width(), slot.height(), slot.frames(), action);
        panel.addActor(button);
    }

    /** The auto-heal checkbox: drawable "-0" is off, "-1" on. */
    private Image panelCheckbox(Group panel, String key, float x, float y) {
        // The checkbox takes its size from the "autoHeal" sprite, while its position comes from
        // the caller.
        float width = layout.sprite(key).width();
        float height = layout.sprite(key).height();
        Image box = new Image(assets.drawable(GRINDER_PACK, key + "-0"));
        // Flips the Flash top-measured y inside the panel, like the heal confirm button.
        box.setBounds(x, panel.getHeight() - y - height, width, height);
        box.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float touchX, float touchY) {
                toggleAutoHeal();
            }
        });
        panel.addActor(box);
        return box;
    }

    /**
     * Switching off is always allowed. Switching on needs gold for at least one heal and then runs
     * a first auto-heal step at once.
     */
    private void toggleAutoHeal() {
        if (autoHealOn) {
            setAutoHeal(false);
            return;
        }
        // Auto-heal can only be switched on with gold for at least one heal.
        if (goldAmount() < grinder.costs().healGold()) {
            actions.alert("Недостаточно золота");
            return;
        }
        setAutoHeal(true);
        runAutoHeal();
    }

    /** Lets the use case heal when due; switches auto-heal off once the gold runs out. */
    private void runAutoHeal() {
        if (!autoHealOn) {
            return;
        }
        // Hands the current gold and wall clock to the use case, which decides whether a heal is
        // due. Only a NO_GOLD step switches auto-heal off here.
        if (grinder.autoHeal(goldAmount(), System.currentTimeMillis()) == GrinderPlan.AutoHealStep.NO_GOLD) {
            setAutoHeal(false);
            actions.alert("Недостаточно золота");
        }
    }

    private void setAutoHeal(boolean on) {
        autoHealOn = on;
        // Swaps the checkbox art between the "-0" and "-1" drawables to match the new state.
        autoHeal.setDrawable(assets.drawable(GRINDER_PACK, "autoHeal" + (on ? "-1" : "-0")));
    }

    /** A top-left y in Flash (Y-down) space → the scene's Y-up. */
    private static float flip(float flashY, float height) {
        // Example: Flash y 30 with height 100 gives 650 − 30 − 100 = 520 as the bottom-left y.
        return BASE_HEIGHT - flashY - height;
    }

    /** One attack's damage, shown on both sides in three pops a second apart. */
    static final class StrikePlayback {

        private final String attacker;
        private final String defender;
        private final long attackerDamage;
        private final long defenderDamage;

        /**
         * Seconds gathered towards the next pop; the first pop comes one full second after the
         * attack, not at once.
         */
        private float elapsed;
        private int left = STRIKES;

        StrikePlayback(String attacker, String defender, long attackerDamage, long defenderDamage) {
            this.attacker = attacker;
            this.defender = defender;
            this.attackerDamage = attackerDamage;
            this.defenderDamage = defenderDamage;
        }

        boolean involves(String role) {
            return attacker.equals(role) || defender.equals(role);
        }

        /** Returns true once every pop has been shown. */
        boolean advance(float delta, Actions actions) {
            elapsed += delta;
            // Loops so that a long frame can deliver several due pops; left stops it after the
            // third.
            while (left > 0 && elapsed >= STRIKE_SECONDS) {
                elapsed -= STRIKE_SECONDS;
                boolean last = left == 1;
                actions.damage(attacker, share(attackerDamage, last));
                actions.damage(defender, share(defenderDamage, last));
                // Each pop shows damage on both sides; the last pop carries the remainder from
                // share().
                left--;
            }
            return left == 0;
        }
    }

    /**
     * The base HUD size in Flash-space pixels: place() offsets against it and flip() measures from
     * its height.
     */
    private static final float BASE_WIDTH = 1250;
    private static final float BASE_HEIGHT = 650;
}
