/*
 * Shows the wheel event: fifteen reward cells, an animated marker, a progress bar, counters, four
 * spin buttons and a scrolling text journal, all placed from the pack layout. Button clicks pass
 * WheelPlan checks and then go to the use case. New states come back through showState, which
 * either animates a spin through WheelSpin or, for a series, jumps the marker and schedules the
 * next result after a short pause. act drives the animation, the free-spin timer and that pause,
 * and wheel.spinStopped is called when a spin lands, the window closes or it leaves the stage.
 */
package ru.mibevex.ft.adapters.ui.module.wheel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.AfkTally;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.ClippedFill;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.WheelUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.WheelState;
import ru.mibevex.ft.domain.service.WheelPlan;

/** Окно колеса; маркер рисует {@link WheelMarker}. */
public final class WheelWindow extends PackWindow {

    public static final String PACK = "zhuanpan";

    private static final float STOCK_SCALE = 1.5625f;
    private static final float CLOSE_X = 648f, CLOSE_Y = 20f;
    private static final float FIELD_LIFT = 2f;
    private static final Color RECORD_COLOR = Color.WHITE;

    private final WheelUseCase wheel;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;
    private final ConfirmWindow.Ask confirm;

    private final Label proTxt, countTxt, timeTxt, records, stockTxt;
    private final ClippedFill bar;
    private final WheelMarker marker;
    private final PackButton goldBtn, tenBtn, freeBtn, innerBtn;
    /**
     * One entry per cell id 0..14 as numbered by WheelSpin; entry i is laid out at "cell" + i,
     * which is also where moveMarker looks.
     */
    private final ItemCell[] cells = new ItemCell[15];
    private final WheelSpin spin = new WheelSpin();

    private WheelState state = WheelState.unknown();
    /**
     * Stays null until showStats is called, and gold() reads zero until then.
     */
    private PlayerStats stats;
    /** Через сколько доложить следующий оборот; отрицательное — серии нет. */
    private float untilSeriesStep = -1f;

    public WheelWindow(UiSkin ui, WheelUseCase wheel, GameDataRepository gameData, Consumer<String> alert,
                       ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, PACK, onClose);
        this.wheel = wheel;
        this.gameData = gameData;
        this.alert = alert;
        this.confirm = confirm;

        this.bar = new ClippedFill(ui.region(PACK, "bar"));
        this.place(this.bar, "bar");

        this.marker = new WheelMarker(ui, PACK, this.layout.width("marker"));
        this.place(this.marker, "marker");

        for (int i = 0; i < this.cells.length; i++) {
            ItemCell cell = new ItemCell(ui, gameData);
            this.place(cell, "cell" + i);
            this.cells[i] = cell;
        }
        showRewards();

        // A single shader instance is loaded once and handed to all four buttons.
        ShaderProgram gray = GrayImage.loadShader();

        this.goldBtn = new PackButton(ui, PACK, this.layout, "goldBtn", false, WheelWindow.this::paid);
        this.goldBtn.setGrayShader(gray);
        this.addActor(this.goldBtn);

        this.tenBtn = new PackButton(ui, PACK, this.layout, "tenBtn", false, WheelWindow.this::series);
        this.tenBtn.setGrayShader(gray);
        this.addActor(this.tenBtn);

        this.freeBtn = new PackButton(ui, PACK, this.layout, "freeBtn", false, WheelWindow.this::free);
        this.freeBtn.setGrayShader(gray);
        this.addActor(this.freeBtn);

        this.innerBtn = new PackButton(ui, PACK, this.layout, "innerBtn", false, WheelWindow.this::inner);
        this.innerBtn.setGrayShader(gray);
        this.addActor(this.innerBtn);

        this.proTxt = this.glow("proTxt", Align.center);
        this.countTxt = this.glow("countTxt", Align.left);
        this.timeTxt = this.glow("timeTxt", Align.left);

        this.stockTxt = new GlowLabel("", ui.skin(), "titleWhite");
        this.stockTxt.setAlignment(Align.center);
        this.stockTxt.setFontScale(STOCK_SCALE);
        this.stockTxt.setTouchable(Touchable.disabled);
        this.place(this.stockTxt, "neiTxt");

        this.records = new Label("", ui.skin(), "default");
        this.records.setAlignment(Align.topLeft);
        this.records.setColor(RECORD_COLOR);
        this.records.setWrap(true);
        this.records.setTouchable(Touchable.disabled);
        Table holder = new Table();
        holder.top().left();
        holder.add(this.records).growX().top().left();
        ScrollPane journal = new ScrollPane(holder, ui.skin(), "bare");
        journal.setScrollingDisabled(true, false);
        journal.setFadeScrollBars(false);
        journal.setOverscroll(false, false);
        this.place(journal, "log");

        this.addClose(CLOSE_X, CLOSE_Y);

        // Runs last because showState and showNotices write into the labels, bar and buttons built
        // above.
        showState(wheel.state(), false);
        showNotices(wheel.notices());
    }

    public void showStats(PlayerStats stats) {
        this.stats = stats;
    }

    public void showState(WheelState state, boolean series) {
        this.state = state;
        this.countTxt.setText(String.valueOf(state.count()));
        this.proTxt.setText(state.happy() + "/100");
        // The text can pass 100 while the bar is clamped: happy 150 shows "150/100" with a full
        // bar.
        this.bar.ratio(Math.min(1f, state.happy() / 100f));
        this.stockTxt.setText("X" + state.innerStock());

        // Without a result there is nothing to animate, so only the button states change.
        if (!state.hasResult()) {
            refreshButtons();
            return;
        }
        if (series) {
            /* Обороты серии докладываются по одному с паузой. */
            this.spin.jumpTo(state.cell());
            moveMarker(this.spin.cell());
            // The next step is scheduled only while the use case still has results pending; -1
            // means none.
            this.untilSeriesStep = this.wheel.seriesPending() ? WheelSpin.SERIES_STEP : -1f;
        } else {
            this.spin.start(state.cell());
            /* Скрытому колесу анимацию не проиграть: доложим результат сразу. */
            if (this.getStage() == null) this.wheel.spinStopped();
        }
        // Runs after start so the buttons already see the spin as running and turn gray.
        refreshButtons();
    }

    public void showNotices(List<String> notices) {
        StringBuilder html = new StringBuilder();
        for (String notice : notices) {
            // A newline goes only between entries, so an empty list gives empty text.
            if (html.length() > 0) html.append('\n');
            html.append(strip(notice));
        }
        this.records.setText(html);
    }

    public void onShown() {
        // A running spin is snapped to its target and a pending series step is dropped before the
        // state is read again, so the window starts from the use case's current data.
        this.spin.finish();
        this.untilSeriesStep = -1f;
        showState(this.wheel.state(), false);
        showNotices(this.wheel.notices());
    }

    @Override
    public void close() {
        // The series is stopped first, then the marker is snapped to the final cell and the stop
        // is reported, so the use case is not left waiting on an animation that will no longer
        // run.
        this.wheel.stopSeries();
        this.untilSeriesStep = -1f;
        this.spin.finish();
        moveMarker(this.spin.cell());
        this.wheel.spinStopped();
        super.close();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Leaving the stage also reports the stop; the null check covers any call made before the
        // constructor assigns wheel.
        if (stage == null && this.wheel != null) this.wheel.spinStopped();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // advance is true only on the frame the spin lands, so spinStopped is reported once per
        // spin from here.
        if (this.spin.advance(delta)) {
            moveMarker(this.spin.cell());
            this.wheel.spinStopped();
            refreshButtons();
        } else if (this.spin.running()) moveMarker(this.spin.cell());

        long left = this.wheel.freeMillisLeft();
        // The remaining milliseconds go to AfkTally.time as whole seconds, and the label is empty
        // once the cooldown is over.
        this.timeTxt.setText(left > 0 ? AfkTally.time((int) (left / 1000)) : "");

        if (this.untilSeriesStep >= 0f) {
            this.untilSeriesStep -= delta;
            if (this.untilSeriesStep <= 0f) {
                // The delay is reset before seriesNext so that a new delay set during that call is
                // not overwritten.
                this.untilSeriesStep = -1f;
                this.wheel.seriesNext();
            }
        }
        /* Таймер бесплатной крутки сам доходит до нуля уже во время спина. */
        refreshFree();
    }

    private void showRewards() {
        // An empty reward table is only logged; the loop below still runs for every cell.
        if (this.gameData.wheelCellCount() == 0) {
            Gdx.app.log("wheel", "таблица midTurnPlate не собрана — ячейки колеса пусты");
        }
        for (int i = 0; i < this.cells.length; i++) {
            int id = this.gameData.wheelReward(i);
            // Ids of zero or less leave the cell empty, and each reward is shown with a count of
            // one.
            this.cells[i].show(id > 0 ? this.gameData.item(id) : null, 1);
        }
    }

    private void moveMarker(int cell) {
        String name = "cell" + cell;
        // Centers the marker on the middle of the cell's layout rectangle.
        this.marker.centerOn(this.layout.x(name) + this.layout.width(name) * 0.5f,
                this.layout.y(name) + this.layout.height(name) * 0.5f);
    }

    private void refreshButtons() {
        // A running spin or a closed event grays every button; the ten-spin button also needs a
        // count of at least 10, and the inner button needs innerReady.
        boolean dead = this.spin.running() || !this.state.eventOpen();
        this.goldBtn.setGray(dead);
        this.tenBtn.setGray(dead || this.state.count() < 10);
        this.innerBtn.setGray(dead || !this.state.innerReady());
        refreshFree();
    }

    private void refreshFree() {
        // The free button also stays gray while its cooldown has time left.
        this.freeBtn.setGray(this.spin.running() || !this.state.eventOpen()
                || this.wheel.freeMillisLeft() > 0);
    }

    private void paid() {
        // Refusals here are shown as an alert, while free and inner below ignore theirs without a
        // message.
        WheelPlan.Refusal early = WheelPlan.paidRefusal(this.state, gold(), this.spin.running());
        if (early != WheelPlan.Refusal.NONE) {
            say(WheelPlan.text(early));
            return;
        }
        if (WheelPlan.asksBeforePaid(this.state, gold())) {
            // gold() is read again when the player confirms, so the spin uses the gold held at
            // that moment and not at the click.
            this.confirm.ask("Использовать 100 золота для розыгрыша?", () -> this.wheel.spinPaid(gold()));
            return;
        }
        this.wheel.spinPaid(gold());
    }

    private void series() {
        WheelPlan.Refusal early = WheelPlan.seriesRefusal(this.state, this.spin.running());
        if (early != WheelPlan.Refusal.NONE) {
            say(WheelPlan.text(early));
            return;
        }
        this.wheel.spinSeries();
    }

    private void free() {
        if (WheelPlan.freeRefusal(this.state, this.wheel.freeMillisLeft(), this.spin.running())
                != WheelPlan.Refusal.NONE) return;
        this.wheel.spinFree();
    }

    private void inner() {
        if (WheelPlan.innerRefusal(this.state, this.spin.running()) != WheelPlan.Refusal.NONE) return;
        this.wheel.spinInner();
    }

    private void say(String text) {
        // A refusal with empty text produces no alert.
        if (!text.isEmpty()) this.alert.accept(text);
    }

    private int gold() {
        return this.stats == null ? 0 : this.stats.gold();
    }

    private Label glow(String name, int align) {
        Label label = new GlowLabel("", this.ui.skin(), "default");
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        this.place(label, name);
        // Applied after place, so the lift adds 2 pixels to the laid-out Y.
        label.setY(label.getY() + FIELD_LIFT);
        return label;
    }

    /** Убирает из строки журнала все теги, оставляя текст. */
    private static String strip(String html) {
        // A null or empty line becomes an empty string.
        if (html == null || html.isEmpty()) return "";
        StringBuilder text = new StringBuilder(html.length());
        boolean inTag = false;
        // Every character from '<' through the next '>' is dropped, so "<b>Gold</b> x5" becomes
        // "Gold x5"; a lone '>' is dropped too, and all text after an unclosed '<' is lost.
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            if (c == '<') { inTag = true; continue; }
            if (c == '>') { inTag = false; continue; }
            if (!inTag) text.append(c);
        }
        return text.toString();
    }
}
