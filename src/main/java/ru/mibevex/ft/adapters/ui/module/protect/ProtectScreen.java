package ru.mibevex.ft.adapters.ui.module.protect;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.ProtectUseCase;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.ProtectBoard;
import ru.mibevex.ft.domain.entity.ProtectPath;
import ru.mibevex.ft.domain.entity.ProtectState;
import ru.mibevex.ft.domain.service.ProtectPlan;

/**
 * The protected-travel window: the animated train, the round countdown, the rewards
 * earned so far, the rules panel and the title flashed when a round is finished.
 */
public final class ProtectScreen extends PackWindow {

    public static final String PACK = "protect";

    /** Real seconds for one frame: 24 fps. */
    private static final float FRAME_SECONDS = 1f / 24f;
    /** Frames in the train's animation loop. */
    private static final int TRAIN_FRAMES = 8;
    /** Real seconds one ride lasts. */
    private static final float RIDE_SECONDS = 1f;
    /** Real seconds the window waits once the battle is over. */
    private static final float CLOSE_SECONDS = 1f;
    private static final float FLASH_SECONDS = 1f;
    /** Scale the finish title arrives at before it shrinks. */
    private static final float FLASH_SCALE_FROM = 2f;
    private static final float FLASH_SCALE_TO = 0.95f;
    private static final float TIMER_SCALE = 1.875f;
    /** X of the rules panel. */
    private static final float INFO_X = 324;
    /** Y of the rules panel, measured from the top edge. */
    private static final float INFO_Y = 83;

    /** What the window asks of its owner. */
    public interface Actions {

        /** Leaves the window. */
        void back();
        /** Posts one line to the chat. */
        void chat(String message);
        /** A prompt while the window stays. */
        void alert(String message);
    }

    private final UiSkin ui;
    private final ProtectUseCase protect;
    private final PartyUseCase party;
    private final Actions actions;

    private final float trainWidth;
    private final float trainHeight;
    private final float trainOffsetX;
    private final float trainOffsetY;
    private final Image train;
    private final Label time;
    private final Label earnedSilver;
    private final Label earnedFame;
    private final Label earnedCrystal;
    private final float flashWidth;
    private final float flashHeight;
    private final float flashX;
    private final float flashY;
    private final Image flash;
    private final ProtectRulesPanel panel;

    private int trainFrame;
    private float frameTime;
    private boolean riding;
    /** Whether the ride ends by starting a round rather than closing a fight. */
    private boolean rideStarts;
    private float rideTime;
    /** Cell where the ride began. */
    private int rideFrom;

    /** Rounds whose finish has already been flashed on this screen. */
    private int shownRounds;
    /** Set after a ride until the battle window closes. */
    private boolean awaitingFight;
    /** Seconds left until the closed battle is handled. */
    private float closeTime;
    private float flashTime;

    public ProtectScreen(UiSkin ui, ProtectUseCase protect, PartyUseCase party, Actions actions) {
        super(ui, PACK, null);
        this.ui = ui;
        this.protect = protect;
        this.party = party;
        this.actions = actions;

        furniture("plates");
        furniture("rewardSlots");

        UiLayout.Sprite trainSprite = layout.sprite("train");
        trainWidth = trainSprite.width();
        trainHeight = trainSprite.height();
        trainOffsetX = trainSprite.offsetX();
        trainOffsetY = trainSprite.offsetY();
        /* Mirrored horizontally around its centre. */
        train = new Image(ui.image(PACK, "train-0"));
        train.setTouchable(Touchable.disabled);
        train.setOrigin(Align.center);
        train.setScaleX(-1);
        addActor(train);

        UiLayout.Sprite root = layout.sprite("bg");
        time = label(root.label("timeTxt"));
        time.setFontScale(TIMER_SCALE);
        earnedSilver = label(root.label("a1Txt"));
        earnedFame = label(root.label("a2Txt"));
        earnedCrystal = label(root.label("a3Txt"));

        addActor(new PackButton(ui, PACK, layout, "returnBtn", false, new Runnable() {
            public void run() { actions.back(); }
        }));

        UiLayout.Sprite flashSprite = layout.sprite("doneTitle");
        UiLayout.Slot flashSlot = layout.sprite("bg").slot("doneTitle");
        flashWidth = flashSprite.width();
        flashHeight = flashSprite.height();
        flashX = Math.round(flashSlot.x() + flashSprite.offsetX());
        // The slot's topY is measured from the top edge; this turns it into the bottom-up y of the
        // title's lower edge.
        flashY = Math.round(getHeight() - flashSlot.topY() - flashSprite.offsetY() - flashHeight);
        flash = new Image(ui.image(PACK, "doneTitle-0"));
        flash.setTouchable(Touchable.disabled);
        flash.setBounds(flashX, flashY, flashWidth, flashHeight);
        flash.setOrigin(Align.center);
        flash.setVisible(false);
        addActor(flash);

        panel = new ProtectRulesPanel(ui, layout, PACK, new Runnable() {
            public void run() { startPressed(); }
        });
        // INFO_Y counts from the top, so the panel's bottom is the window height minus 83 minus
        // the panel height.
        panel.setPosition(INFO_X, getHeight() - INFO_Y - panel.getHeight());
        addActor(panel);

        // Gives the train a position before open() is first called.
        moveTrain(0, 0);
    }

    /** Resets the window to the current state. */
    public void open() {
        ProtectState state = protect.state();
        // Rounds finished before the window opened count as shown, so reopening does not flash
        // them.
        shownRounds = state.roundsDone();
        riding = false;
        awaitingFight = false;
        closeTime = 0;
        flashTime = 0;
        flash.setVisible(false);
        // Places the train at the current wave's start cell without animating.
        moveTrain(waveStart(state.count()), 0);
        update();
    }

    /** Refreshes the labels and the panel from the current board. */
    public void update() {
        ProtectBoard board = protect.board(level());
        ProtectState state = board.state();
        time.setText(state.left() ? ProtectText.LEFT
                : clock(state.remainingSeconds(System.currentTimeMillis())));
        CurrencyLabels.set(earnedSilver, board.earned().silver(), ui);
        earnedFame.setText(String.valueOf(board.earned().fame()));
        earnedCrystal.setText(String.valueOf(board.earned().crystal()));
        panel.show(board.next());
        /* The panel stays hidden while the train rides or a flash is playing or still owed. */
        panel.setVisible(board.panelVisible() && !riding && flashTime <= 0 && !flashOwed(state));
    }

    /** Whether a finished round still waits for its flash. */
    private boolean flashOwed(ProtectState state) {
        return ProtectPlan.afterFight(state, shownRounds) == ProtectPlan.CloseStep.FLASH;
    }

    /**
     * Called when the state changed. A finished wave is flashed right away when no ride,
     * battle or pending close is in progress.
     */
    public void onChanged(boolean waveDone) {
        ProtectState state = protect.state();
        // While a ride, a battle or a pending close is under way the flash waits; closeOk() shows
        // it once the close is handled.
        if (waveDone && !awaitingFight && closeTime <= 0 && !riding
                && ProtectPlan.afterFight(state, shownRounds) == ProtectPlan.CloseStep.FLASH) {
            showFlash(state);
        }
        update();
    }

    /** Called when the round's battle has closed; it is handled after {@link #CLOSE_SECONDS}. */
    public void onBattleClosed() {
        // Ignored unless a ride has just finished; clearing the flag makes each ride handle one
        // close.
        if (!awaitingFight) {
            return;
        }
        awaitingFight = false;
        closeTime = CLOSE_SECONDS;
    }

    /** Handles a closed battle: flashes a finished round or rides on. */
    private void closeOk() {
        ProtectState state = protect.state();
        ProtectPlan.CloseStep step = ProtectPlan.afterFight(state, shownRounds);
        if (step == ProtectPlan.CloseStep.FLASH) {
            showFlash(state);
        } else {
            // Raised even when nothing is flashed, so these rounds count as shown; Math.max never
            // lowers the count.
            shownRounds = Math.max(shownRounds, state.roundsDone());
            if (step == ProtectPlan.CloseStep.RIDE) {
                ride(false);
            }
        }
        update();
    }

    /**
     * Starts the finish title and records the current round count as shown, so later afterFight
     * calls use it.
     */
    private void showFlash(ProtectState state) {
        shownRounds = state.roundsDone();
        // The flash lasts two seconds, and act() divides by the same 2, so the two values must
        // change together.
        flashTime = 2f;
        flash.setScale(FLASH_SCALE_FROM);
        flash.setVisible(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        frameTime += delta;
        // A loop rather than an if, so a long frame advances several animation frames and the
        // remainder carries over. Example: delta 0.1 steps twice and keeps about 0.0167 s.
        while (frameTime >= FRAME_SECONDS) {
            frameTime -= FRAME_SECONDS;
            trainFrame = (trainFrame + 1) % TRAIN_FRAMES;
            train.setDrawable(ui.image(PACK, "train-" + trainFrame));
        }

        if (riding) {
            rideTime += delta;
            float progress = rideTime / RIDE_SECONDS;
            moveTrain(rideFrom, progress);
            if (rideTime >= RIDE_SECONDS) {
                // Cleared before update() below so the ride itself no longer keeps the panel
                // hidden.
                riding = false;
                actions.chat(ProtectText.AMBUSH);
                if (rideStarts) {
                    protect.start(level());
                } else {
                    protect.fightClosed();
                }
                // Only from here does onBattleClosed() act on a close.
                awaitingFight = true;
                update();
            }
        }

        // A positive closeTime also marks a pending close, which onChanged() checks before
        // flashing.
        if (closeTime > 0) {
            closeTime -= delta;
            // Reset to exactly 0 so the pending-close check stays false until the next
            // onBattleClosed().
            if (closeTime <= 0) {
                closeTime = 0;
                closeOk();
            }
        }

        if (flashTime > 0) {
            flashTime -= delta;
            // Example: flashTime 1.75 gives done 0.125 and shown 0.5, so the scale is 2 + (0.95 −
            // 2) × 0.5 = 1.475. From half a second in, shown reaches 1 and the scale holds at
            // 0.95.
            float done = 1f - Math.min(1f, flashTime / 2f);
            /* Shrinks from FLASH_SCALE_FROM to FLASH_SCALE_TO in the first quarter of the
             * flash, then holds. */
            float shown = done * 4;
            float scale = FLASH_SCALE_FROM + (FLASH_SCALE_TO - FLASH_SCALE_FROM)
                    * Math.min(1f, shown);
            flash.setScale(scale);
            // When the flash ends, the round announcement follows; an empty text posts nothing.
            if (flashTime <= 0) {
                flashTime = 0;
                flash.setVisible(false);
                String announce = ProtectText.roundAnnounce(protect.state().roundsDone());
                if (!announce.isEmpty()) {
                    actions.alert(announce);
                }
                update();
            }
        }

        // The countdown stays frozen while the train rides or a flash plays.
        if (!riding && flashTime <= 0) {
            time.setText(protect.state().left() ? ProtectText.LEFT
                    : clock(protect.state().remainingSeconds(System.currentTimeMillis())));
        }
    }

    /** Start button: rides to the round if allowed, otherwise tells why not. */
    private void startPressed() {
        ProtectPlan.StartStep step = protect.check(level());
        // Any step other than START only alerts, and the train stays where it is.
        if (step != ProtectPlan.StartStep.START) {
            actions.alert(refusal(step));
            return;
        }
        ride(true);
    }

    /** Starts the train's ride from the current wave's cell and hides the panel meanwhile. */
    private void ride(boolean starts) {
        // The start cell is recomputed from the live wave count on every ride.
        rideFrom = waveStart(protect.state().count());
        rideTime = 0;
        riding = true;
        rideStarts = starts;
        panel.setVisible(false);
        moveTrain(rideFrom, 0);
    }

    /** Each wave starts 20 cells further, repeating every five waves. */
    private static int waveStart(int waves) {
        // Example: wave 7 starts at (7 % 5) × 20 = 40, and waves 0 and 5 both start at 0.
        return (waves % 5) * 20;
    }

    /** Places the train at the given progress along the route starting at {@code from}. */
    private void moveTrain(int from, float progress) {
        float x = ProtectPath.x(from, progress);
        float y = ProtectPath.y(from, progress);
        // The path point lands on the train's right edge, less its offset. The path's y counts
        // from the top, so it is flipped for the stage's bottom-up y.
        float left = Math.round(x - trainOffsetX - trainWidth);
        float bottom = Math.round(getHeight() - y - trainOffsetY - trainHeight);
        train.setBounds(left, bottom, trainWidth, trainHeight);
    }

    private void furniture(String element) {
        Image image = new Image(ui.image(PACK, element));
        image.setTouchable(Touchable.disabled);
        put(image,
                layout.x(element),
                getHeight() - layout.y(element) - layout.height(element),
                image.getPrefWidth(), image.getPrefHeight());
    }

    private Label label(UiLayout.Label spec) {
        GlowLabel label = new GlowLabel("", ui.skin(), "titleWhite");
        label.setColor(spec.color());
        label.setAlignment(spec.align());
        label.setTouchable(Touchable.disabled);
        label.setBounds(Math.round(spec.x()), Math.round(spec.y() + ProtectRulesPanel.LIFT),
                spec.width(), spec.height());
        addActor(label);
        return label;
    }

    /** "mm:ss", with leading zeros below ten. */
    private static String clock(int seconds) {
        // Example: 125 gives "02:05". From 100 minutes up, the minutes take three digits.
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (rest < 10 ? "0" : "") + rest;
    }

    /**
     * NOT_STARTED also covers any step without a text of its own.
     */
    private static String refusal(ProtectPlan.StartStep step) {
        switch (step) {
            case NO_LEVEL: return ProtectText.NO_LEVEL;
            case LEFT: return ProtectText.LEFT;
            case COMPLETE: return ProtectText.COMPLETE;
            default: return ProtectText.NOT_STARTED;
        }
    }

    /** Own level from the live party, 0 when the player is not found. */
    private int level() {
        // Returns 0 when no partner is marked self, and the rules check then runs with level 0.
        for (Partner partner : party.partners()) {
            if (partner.self()) {
                return partner.level();
            }
        }
        return 0;
    }
}
