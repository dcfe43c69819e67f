package ru.mibevex.ft.adapters.ui.module.mine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.MoneyText;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.MineUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.DailyLimits;
import ru.mibevex.ft.domain.entity.MineCosts;
import ru.mibevex.ft.domain.entity.MineResult;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.MinePlan;

/**
 * Pack crystalcollect — the crystal mine.
 *
 * <p>Three modes: mode 0 is paid in silver and digs at once, modes 1 and 2 are paid in gold and
 * ask for confirmation first. Mode 2, the quick mine, is shown only when {@link MinePlan} allows
 * it; without it the gold button moves over into the third slot.
 *
 * <p>A result is shown by draining the bar while the ring spins, then lighting the ring, badge
 * and flash frames of the crit for a moment before the crystals are handed over.
 */
public final class MineWindow extends PackWindow {

    private static final String COMMON = "common";
    private static final String PACK = "crystalcollect";

    /** Row of the three money values. */
    private static final float MONEY_Y = 85f;
    /** X of the three money icons; their values sit MONEY_TEXT_DX further right. */
    private static final float[] MONEY_X = {49f, 137f, 223f};
    private static final float MONEY_TEXT_DX = 25f;
    private static final float MONEY_TEXT_WIDTH = 60f;
    private static final float MONEY_HEIGHT = 18f;
    /** Where the gold button sits when the quick mine is hidden. */
    private static final float LONE_GOLD_X = 310.25f;
    /** Most characters a money value is fitted into. */
    private static final int MONEY_CHARS = 8;
    /** Icons of the three money kinds and their names. */
    private static final String[] MONEY_ICONS = {"iconGold", "iconSilver", "iconShuijing"};
    private static final String[] MONEY_NAMES = {"Золото", "Серебро", "Магический кристалл"};

    private static final int MODES = 3;
    /** The three buttons as the art names them, in mode order. */
    private static final String[] BUTTONS = {"btn1", "btn2", "btn3"};
    private static final String[] PLATES = {"mc1", "mc2", "mc3"};
    private static final String[] COUNTERS = {"txt1", "txt2", "txt3"};

    /** Colour of each remaining-uses counter. */
    private static final Color[] COUNTER_COLOURS = {Color.WHITE, new Color(1f, 0.6f, 0f, 1f), Color.YELLOW};

    /** Where the rolled number appears, its y measured from the top. */
    private static final float DIGITS_X = 234f;
    private static final float DIGITS_Y = 285f;
    /** How far and how long the number slides in. */
    private static final float DIGITS_FLIGHT_DX = 80f;
    private static final float DIGITS_FLIGHT = 0.30f;

    private static final float CLOSE_X = 444f, CLOSE_Y = 38f;
    /** How long the ring turns while the bar drains. */
    private static final float DIG_TIME = 2.5f;
    /** How long the lit ring holds before the result is handed back. */
    private static final float FLASH_TIME = 1f;

    /** Highest crit that has its own ring frame. */
    private static final int CRIT_FRAMES = 5;

    private static final String CONFIRM_MINE = "Использовать %d золота на добычу магических кристаллов?";
    private static final String LIMIT_OVER = "На сегодня добыча закончена";
    private static final String NO_SILVER = "Недостаточно серебра";
    private static final String NO_GOLD = "Недостаточно золота";

    /** Steps the ring turns for modes 0 and 1; mode 2 does not spin. */
    private static final int[] SPIN_STEPS = {30, 24};
    /** The crit each mode's step count is based on; other crits shift the end frame. */
    private static final int[] SPIN_BASE_CRIT = {1, 3};
    /** Ring frames each spinning mode turns through, in order. */
    private static final int[][] SPIN_RING = {{1, 2, 3, 4, 5}, {3, 4, 5}};

    private final MineUseCase mine;
    private final GameDataRepository gameData;
    /** Nullable: without it the gold modes do nothing. */
    private final ConfirmWindow.Ask confirm;
    /** Nullable: without it refusals are not shown. */
    private final Consumer<String> alert;
    /** Nullable: receives the crystals of a finished dig. */
    private final IntConsumer reward;

    // Frames that a dig swaps while it plays.
    private final Image ring;
    private final Image badge;
    private final Image flash;
    private final MineDigits digits;

    private final Label[] money = new Label[MONEY_X.length];
    private final TextTooltip[] moneyTips = new TextTooltip[MONEY_X.length];
    private final PackButton[] picks = new PackButton[MODES];
    private final Image[] plates = new Image[MODES];
    private final Label[] counters = new Label[MODES];
    private final TextTooltip[] priceTips = new TextTooltip[MODES];
    private final HudBar progress;

    private PlayerStats stats;
    private DailyLimits limits = DailyLimits.empty();
    /** Non-null while a result is being shown. At most one dig runs at a time. */
    private MineResult playing;
    private float timer;
    private boolean flashing;

    public MineWindow(final UiSkin ui,
                      final MineUseCase mine,
                      final GameDataRepository gameData,
                      final ConfirmWindow.Ask confirm,
                      final Consumer<String> alert,
                      final IntConsumer reward,
                      final Runnable onClose) {
        super(ui, PACK, onClose);
        this.mine = mine;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;
        this.reward = reward;

        addClose(CLOSE_X, CLOSE_Y);

        addMoney();

        // Ring, badge, flash and number go under the buttons.
        ring = sprite("rmc");
        badge = sprite("xmc");
        badge.setVisible(false);
        flash = sprite("effectmc");
        flash.setVisible(false);
        digits = new MineDigits(ui);
        addActor(digits);

        addPicks();

        // The progress bar goes above the buttons.
        place(new Image(ui.image(PACK, "proBg")), "proBg").setTouchable(Touchable.disabled);
        progress = new HudBar(ui.region(PACK, "proFill"));
        place(progress, "proFill");
        // The bar starts full and stays full while no dig is shown.
        progress.setFraction(1f);
    }

    /** Icon and value for each money kind. */
    private void addMoney() {
        for (int i = 0; i < MONEY_X.length; i++) {
            final Image icon = new Image(ui.image(COMMON, MONEY_ICONS[i]));
            icon.setTouchable(Touchable.disabled);
            put(icon, MONEY_X[i], MONEY_Y, icon.getPrefWidth(), icon.getPrefHeight());

            final Label rate = new GlowLabel("0", ui.skin(), "default");
            rate.setAlignment(Align.left);
            rate.setEllipsis(true);
            put(rate, MONEY_X[i] + MONEY_TEXT_DX, MONEY_Y, MONEY_TEXT_WIDTH, MONEY_HEIGHT);
            money[i] = rate;

            // The value alone doesn't say which money it is; the tooltip names it.
            moneyTips[i] = HudTooltip.text(ui, MONEY_NAMES[i]);
            rate.addListener(moneyTips[i]);
        }
    }

    private void addPicks() {
        for (int mode = 0; mode < MODES; mode++) {
            final int pick = mode;

            plates[mode] = place(new Image(ui.image(PACK, PLATES[mode])), PLATES[mode]);
            plates[mode].setTouchable(Touchable.disabled);

            picks[mode] = new PackButton(ui, PACK, layout, BUTTONS[mode], false, new Runnable() {
                @Override
                public void run() {
                    dig(pick);
                }
            });
            addActor(picks[mode]);

            priceTips[mode] = HudTooltip.text(ui, "");
            picks[mode].addListener(priceTips[mode]);

            final Label counter = new GlowLabel("", ui.skin(), "default");
            counter.setAlignment(Align.center);
            counter.setColor(COUNTER_COLOURS[mode]);
            // The counter rests inside its plate, so it must never catch the click.
            counter.setTouchable(Touchable.disabled);
            counters[mode] = place(counter, COUNTERS[mode]);
        }
    }

    /** The "-0" frame of a pack sprite, placed at its layout position shifted by its sprite offset. */
    private Image sprite(final String name) {
        final UiLayout.Sprite source = layout.sprite(name);
        final Image image = new Image(ui.image(PACK, name + "-0"));
        image.setTouchable(Touchable.disabled);
        // Rounded to whole pixels; the offset is added to x but subtracted from y.
        image.setBounds(Math.round(layout.x(name) + source.offsetX()),
                Math.round(layout.y(name) - source.offsetY()), source.width(), source.height());
        addActor(image);
        return image;
    }

    /** The button of a mode, or null for an unknown mode. */
    public Actor pickButton(final int mode) {
        return mode >= 0 && mode < picks.length ? picks[mode] : null;
    }

    public void showStats(final PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    /** Null stands for limits that are not known yet. */
    public void showLimits(final DailyLimits limits) {
        this.limits = limits != null ? limits : DailyLimits.empty();
        refresh();
    }

    /**
     * Starts showing a dig result. Modes 0 and 1 spin the ring first; mode 2 lights up at once.
     */
    public void showResult(final MineResult result) {
        if (result == null) {
            return;
        }
        playing = result;
        timer = 0f;
        flashing = false;

        // The roll slides in; without a roll the number stays hidden.
        digits.setValue(Math.max(result.roll(), 0));
        // A roll of zero or less hides the number, and setValue never receives a negative.
        digits.setVisible(result.roll() > 0);
        // Clearing first stops a slide still running from the previous result, so each roll starts
        // at the same x and ends 80 to the right, at 314.
        digits.clearActions();
        // The y is measured from the top and centred on the number's height: a window 400 high and
        // a number 20 high put its bottom at 400 - 285 - 10 = 105.
        digits.setPosition(
                Math.round(DIGITS_X),
                Math.round(getHeight() - DIGITS_Y - digits.getHeight() * 0.5f));
        digits.addAction(Actions.moveBy(DIGITS_FLIGHT_DX, 0f, DIGITS_FLIGHT));

        badge.setVisible(false);
        flash.setVisible(false);
        // Mode 2 skips the spin, and the bar is not refilled for it.
        if (result.mode() == 2) {
            lightUp();
        } else {
            // The bar refills for every spinning dig and drains again in act.
            progress.setFraction(1f);
        }
        // Runs with playing already set, so all buttons are disabled and the money values keep
        // their old numbers.
        refresh();
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        // super.act runs first so actions such as the number's slide still play when no result is
        // shown.
        if (playing == null) {
            return;
        }
        timer += delta;
        if (flashing) {
            if (timer >= FLASH_TIME) {
                finish();
            }
            return;
        }
        // The bar drains while the ring spins, then the result lights up.
        final float progress = Math.min(timer / DIG_TIME, 1f);
        this.progress.setFraction(1f - progress);
        spin(progress);
        // Spinning modes play DIG_TIME and then FLASH_TIME, about 3.5 seconds in all before the
        // reward.
        if (timer >= DIG_TIME) {
            lightUp();
        }
    }

    /** Turns the ring of modes 0 and 1; the step count depends on the rolled crit. */
    private void spin(final float progress) {
        // Only modes 0 and 1 have spin data; mode 2 and unknown modes keep whatever ring frame is
        // already shown.
        if (playing.mode() < 0 || playing.mode() >= SPIN_STEPS.length) {
            return;
        }
        final int[] frames = SPIN_RING[playing.mode()];
        // The end frame follows the crit, since ticks grow by one per crit above the base. Mode 0
        // with crit 3 turns 30 + 3 - 1 = 32 ticks, and the last turn 32 % 5 = 2 picks frame 3, the
        // same frame lightUp then shows.
        final int ticks = SPIN_STEPS[playing.mode()] + crit() - SPIN_BASE_CRIT[playing.mode()];
        // Progress is at most 1, so turn runs from 0 to ticks and the modulo keeps the index
        // inside the frame list.
        final int turn = Math.round(ticks * progress);
        ring.setDrawable(ui.image(PACK, "rmc-" + frames[turn % frames.length]));
    }

    /** Shows the ring, badge and flash frames of the crit. */
    private void lightUp() {
        // The timer restarts here, so the flash holds for FLASH_TIME counted from the moment it
        // lights, whether after a spin or at once for mode 2.
        flashing = true;
        timer = 0f;
        // crit() is clamped to 1..5, so the ring uses rmc-1..rmc-5 while badge and flash use
        // frames 0..4.
        ring.setDrawable(ui.image(PACK, "rmc-" + crit()));
        badge.setDrawable(ui.image(PACK, "xmc-" + (crit() - 1)));
        badge.setVisible(true);
        flash.setDrawable(ui.image(PACK, "effectmc-" + (crit() - 1)));
        flash.setVisible(true);
    }

    /** Resets the frames and hands the crystals over. */
    private void finish() {
        // Read before playing is cleared; after that crit() falls back to 1 and the result is
        // gone.
        final int crystals = playing.crystals();
        // Cleared before the reward callback and refresh, so anything they trigger sees the window
        // idle, with money shown and buttons enabled again.
        playing = null;
        flashing = false;
        badge.setVisible(false);
        flash.setVisible(false);
        digits.setVisible(false);
        digits.clearActions();
        ring.setDrawable(ui.image(PACK, "rmc-0"));

        // Zero or negative crystals are not handed over, but the frames are still reset.
        if (reward != null && crystals > 0) {
            reward.accept(crystals);
        }
        refresh();
    }

    private int crit() {
        // Clamped to the ring frames that exist.
        return playing == null ? 1 : Math.min(Math.max(playing.crit(), 1), CRIT_FRAMES);
    }

    private void dig(final int mode) {
        // A click during a result is ignored; refresh also disables every button while playing is
        // set.
        if (playing != null) {
            return;
        }
        final MineCosts costs = gameData.mineCosts();
        final MinePlan.Refusal refusal = MinePlan.refusal(mode, costs, limits, stats);
        // The same check refresh uses to enable the button.
        if (refusal != MinePlan.Refusal.NONE) {
            say(refusal);
            return;
        }

        // The silver mode digs at once; the gold modes ask first.
        if (mode == 0) {
            mine.mine(mode);
            return;
        }
        // Without a confirm dialog the gold modes never mine.
        if (confirm == null) {
            return;
        }
        final int pick = mode;
        confirm.ask("CRYSTALCOLLECT_COST",
                String.format(CONFIRM_MINE, MinePlan.price(mode, costs, limits)),
                new Runnable() {
                    @Override
                    public void run() {
                        mine.mine(pick);
                    }
                });
    }

    private void say(final MinePlan.Refusal refusal) {
        if (alert == null) {
            return;
        }
        switch (refusal) {
            case LIMIT:
                alert.accept(LIMIT_OVER);
                break;
            case NO_SILVER:
                alert.accept(NO_SILVER);
                break;
            case NO_VIP:
                // The VIP level is read from the costs at the moment of refusal.
                alert.accept("Кирка мастера открывается с VIP " + gameData.mineCosts().quickVip());
                break;
            default:
                alert.accept(NO_GOLD);
                break;
        }
    }

    private void refresh() {
        final MineCosts costs = gameData.mineCosts();

        // Money values stay as they are while a result is being shown.
        if (playing == null) {
            // Stats that arrive during a result are kept in stats and shown by the refresh that
            // finish runs.
            moneyValue(0, stats == null ? 0L : stats.gold());
            moneyValue(1, stats == null ? 0L : stats.silver());
            moneyValue(2, stats == null ? 0L : stats.crystal());
        }

        final boolean quick = MinePlan.quickVisible(costs, stats);
        picks[2].setVisible(quick);
        plates[2].setVisible(quick);
        counters[2].setVisible(quick);
        moveGold(quick);

        for (int mode = 0; mode < MODES; mode++) {
            final int price = MinePlan.price(mode, costs, limits);
            // Shows remaining/max, for example "3/5", only once limits are known, and nothing
            // before that.
            counters[mode].setText(limits.known() ? limits.remaining(mode) + "/" + limits.max(mode) : "");

            final boolean enabled = playing == null
                    && MinePlan.refusal(mode, costs, limits, stats) == MinePlan.Refusal.NONE;
            picks[mode].setDisabled(!enabled);
            // Disabled buttons are also drawn at half opacity.
            picks[mode].getColor().a = enabled ? 1f : 0.5f;

            HudTooltip.setText(priceTips[mode], priceText(mode, price));
        }
    }

    /**
     * Places the gold button, plate and counter: in their own slot while the quick mine is shown,
     * otherwise at the lone position with the plate and counter of the third slot.
     */
    private void moveGold(final boolean quick) {
        final String button = BUTTONS[1];
        // The sprite offset is added in both positions, as sprite() does for the frames.
        final float base = quick ? layout.x(button) : LONE_GOLD_X;
        picks[1].setX(Math.round(base + layout.sprite(button).offsetX()));
        // While the quick mine is hidden, the gold mode reuses the third slot's plate and counter
        // positions.
        plates[1].setX(Math.round(layout.x(PLATES[quick ? 1 : 2])));
        counters[1].setX(Math.round(layout.x(COUNTERS[quick ? 1 : 2])));
    }

    private void moneyValue(final int column, final long value) {
        money[column].setText(MoneyText.fit(value, MONEY_CHARS));
        HudTooltip.setText(moneyTips[column], MONEY_NAMES[column] + ": " + value);
    }

    private String priceText(final int mode, final int price) {
        final String cost = mode == 0 ? price + " серебра" : price + " золота";
        return limits.known() ? cost + ", осталось " + limits.remaining(mode) : cost;
    }
}
