/*
 * Builds the Hoard window from the "xiaofei" pack. It shows up to five rows of regular expense
 * tiers, each with reward cells and a take button, plus tabs, daily/total toggles, a shop button,
 * labels for time, period and total spent, and a daily panel that starts hidden. Every claim
 * button forwards its tier id to the use case. showState stores the latest state and refreshes the
 * buttons, the total and the time labels. act then refreshes the time once per second from that
 * stored state.
 */
package ru.mibevex.ft.adapters.ui.module.hoard;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.HoardUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ExpenseTier;
import ru.mibevex.ft.domain.entity.HoardState;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Окно Клада, пакет xiaofei.
 * Обычные тиры накопленной траты (до пяти строк) и панель суточной награды.
 */
public final class HoardWindow extends PackWindow {

    /**
     * Package-visible so the daily panel looks up its images in the same pack.
     */
    static final String PACK = "xiaofei";
    private static final int ROWS = 5;
    private static final int CELLS = 7;
    private static final float CELLS_X = 295f;
    private static final float CELLS_TOP = 228f;
    private static final float CELL_STEP = 47f;
    private static final float CLOSE_X = 700f;
    private static final float CLOSE_Y = 38f;
    /**
     * Seconds between timer label refreshes.
     */
    private static final float TICK = 1f;

    private final HoardUseCase hoard;
    /**
     * tiers and claims are parallel lists: index row gives the tier and its take button, and
     * buildRows always adds to both together.
     */
    private final List<ExpenseTier> tiers = new ArrayList<>();
    private final List<PackButton> claims = new ArrayList<>();
    private final Label timer;
    private final TextTooltip timerTip;
    private final Label period;
    private final Label spent;
    private final HoardDailyPanel daily;

    /**
     * Starts as an empty state and is never null, so showTime and act work before the first
     * update.
     */
    private HoardState state = new HoardState();
    private float sinceTick;

    public HoardWindow(UiSkin ui, HoardUseCase hoard, GameDataRepository gameData,
                       Runnable shop, Runnable back) {
        super(ui, PACK, back);
        this.hoard = hoard;
        addClose(CLOSE_X, CLOSE_Y);
        // One gray shader is shared by the row buttons and the daily panel.
        ShaderProgram gray = GrayImage.loadShader();

        Image taken = new Image(ui.image(PACK, "taken"));
        taken.setTouchable(Touchable.disabled);
        place(taken, "taken");

        buildRows(ui, gameData, gray);

        addActor(new PackButton(ui, PACK, layout, "tab0", false, hoard::openCashGift));
        // Checking tab1 marks the hoard tab as the current one, while tab0 switches to the cash
        // gift.
        PackButton tab1 = new PackButton(ui, PACK, layout, "tab1", true, hoard::openHoard);
        tab1.setChecked(true);
        addActor(tab1);

        // dayBtn shows the daily panel and totalBtn hides it again.
        addActor(new PackButton(ui, PACK, layout, "dayBtn", false, () -> showDaily(true)));
        addActor(new PackButton(ui, PACK, layout, "totalBtn", false, () -> showDaily(false)));

        addActor(new PackButton(ui, PACK, layout, "btn", false, shop));

        timer = label("timeTxt", Align.center);
        // The tooltip starts with the unknown-time text, and showTime replaces it once the time is
        // known.
        timerTip = HudTooltip.text(ui, HoardText.TIME_UNKNOWN_FULL);
        timer.addListener(timerTip);
        period = label("infoTxt", Align.left);
        spent = label("numTxt", Align.center);

        // Суточный тир имеет id 1
        daily = new HoardDailyPanel(ui, layout, gameData, gray, () -> claim(1));
        UiLayout.Sprite panel = layout.sprite("panel");
        // The panel is placed at its layout position plus its sprite offsets, with offsetY
        // subtracted.
        daily.setPosition(Math.round(layout.x("panel") + panel.offsetX()),
                Math.round(layout.y("panel") - panel.offsetY()));
        daily.setVisible(false);
        addActor(daily);

        // An empty state sets the initial button look and the unknown-time labels.
        showState(new HoardState());
    }

    private void buildRows(UiSkin ui, GameDataRepository gameData, ShaderProgram gray) {
        for (ExpenseTier tier : gameData.expenseTiers()) {
            // Daily tiers are skipped, and only the first five other tiers get rows: with tiers
            // [daily, A, B], A is row 0 and B is row 1.
            if (tier.daily() || tiers.size() >= ROWS) {
                continue;
            }
            int row = tiers.size();
            tiers.add(tier);
            addRewards(ui, gameData, tier, row);
            // The id is copied to a local so each button's lambda claims its own tier.
            int id = tier.id();
            String button = "btn" + row;
            PackButton take = new PackButton(ui, PACK, "take", layout.sprite("take").frames(), false,
                    () -> claim(id));
            take.setBounds(Math.round(layout.x(button)), Math.round(layout.y(button)),
                    layout.width(button), layout.height(button));
            take.setGrayShader(gray);
            claims.add(take);
            addActor(take);
        }
    }

    private void addRewards(UiSkin ui, GameDataRepository gameData, ExpenseTier tier, int row) {
        int[] reward = tier.reward();
        // Each row moves down by the layout's row step, so row 2 starts at 228 + 2 × rowStep.
        float top = CELLS_TOP + row * layout.rowStep();
        for (int index = 0; index < CELLS; index++) {
            int pair = index * 2;
            // Same pair rule as the daily panel, with up to seven cells at x = 295 + index × 47,
            // so index 3 sits at x 436.
            if (pair + 1 >= reward.length) {
                break;
            }
            ItemConfig item = gameData.item(reward[pair]);
            if (item == null) {
                continue;
            }
            ItemCell cell = new ItemCell(ui, gameData);
            cell.show(item, reward[pair + 1]);
            put(cell, CELLS_X + index * CELL_STEP, top, 46f, 46f);
        }
    }

    private Label label(String element, int align) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(align);
        // Long texts are cut with an ellipsis instead of overflowing their layout element.
        label.setEllipsis(true);
        return place(label, element);
    }

    public void showDaily(boolean on) {
        daily.setVisible(on);
    }

    private void claim(int id) {
        hoard.claim(id);
    }

    public void showState(HoardState state) {
        // A null state is replaced by an empty one so the later calls never see null.
        this.state = state == null ? new HoardState() : state;
        spent.setText(HoardText.grouped(this.state.totalExpense()));
        // Статус 0 — недоступно (серая кнопка), 2 — уже получено (кнопка скрыта)
        for (int row = 0; row < claims.size(); row++) {
            // The status is looked up by tier id, so row order doesn't have to match ids.
            int status = this.state.status(tiers.get(row).id());
            PackButton take = claims.get(row);
            take.setVisible(status != 2);
            take.setGray(status == 0);
        }
        // Tier id 1 is the daily tier, the same id the daily panel claims.
        daily.showState(this.state.status(1));
        // Refreshes the time at once instead of waiting up to a second for the next tick.
        showTime();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Seconds build up between frames, and the reset to 0 drops any excess, so refreshes come
        // at most once per second.
        sinceTick += delta;
        if (sinceTick < TICK) {
            return;
        }
        sinceTick = 0;
        showTime();
    }

    private void showTime() {
        // Without a known time, the timer shows a dash and the period is blank.
        if (!state.known()) {
            timer.setText(HoardText.TIME_UNKNOWN);
            period.setText("");
            HudTooltip.setText(timerTip, HoardText.TIME_UNKNOWN_FULL);
            return;
        }
        long remaining = state.remaining(System.currentTimeMillis());
        // A start date above 0 shows a countdown with the period; otherwise the same remaining
        // value is shown as time until start.
        if (state.startDate() > 0) {
            timer.setText(HoardText.countdown(remaining));
            period.setText(HoardText.period(state.startDate(), state.endDate()));
            HudTooltip.setText(timerTip, HoardText.COUNTDOWN_TIP + ": " + HoardText.countdownFull(remaining));
        } else {
            timer.setText(HoardText.NOT_OPENED);
            period.setText(HoardText.startsIn(remaining));
            HudTooltip.setText(timerTip, HoardText.TIME_UNKNOWN_FULL);
        }
    }
}
