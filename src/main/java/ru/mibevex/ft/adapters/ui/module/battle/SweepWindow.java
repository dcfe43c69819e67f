/*
 * Builds the automatic-sweep pack window and keeps it in step with a SweepUseCase. Every control
 * calls the use case first and then refresh(), which rereads one SweepState and pushes it into the
 * buttons, the count field, the labels and the log. Typing in the count field only raises a flag,
 * and act() hands the text to the use case on the next frame. The log grows by appending rows,
 * tracked by shownLines. Taking the window off its stage cancels a running sweep.
 */
package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.task.MarkupLabel;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.domain.entity.SweepState;

/**
 * <p>Окно пакета «fightdestroy» — автоматическая зачистка: выбор траты выносливости (вся или
 * заданное число атак), авто-продажа, лог и запуск/отмена.</p>
 */
public final class SweepWindow extends PackWindow {

    /**
     * Passed to the base window and to every image and button lookup, so slot names such as
     * "numBg", "opt1Btn" or "numTxt" are resolved inside this pack.
     */
    static final String PACK = "fightdestroy";

    private static final float CLOSE_X = 559f;
    private static final float CLOSE_Y = 18f;

    /** Подпись варианта «на всю выносливость». */
    private static final String ALL_TEXT = "На всю выносливость";

    /** Подпись варианта с числом атак. */
    private static final String COUNT_TEXT = "Кол-во";

    /** Пояснение к числу атак и трате. */
    private static final String COST_TEXT = " атак, трата: ";

    /** Подпись переключателя авто-продажи. */
    private static final String AUTO_TEXT = "Включить/\nвыключить";

    /** Подъём подписей и полей над их слотами, px. */
    private static final int LIFT_FIRST = 3;
    private static final int LIFT_COUNT = 5;
    private static final int LIFT_SECOND = 5;
    private static final int LIFT_SPEND = 5;
    private static final int LIFT_AUTO = 6;

    /** Положение и размер лога. */
    private static final float LOG_X = 51f;
    private static final float LOG_Y = 80f;
    private static final float LOG_WIDTH = 249f;
    private static final float LOG_HEIGHT = 336f;
    /** Межстрочный интервал лога. */
    private static final float LOG_PITCH = 16f;
    /** Левый отступ строки от края (пикселей слева). */
    private static final float LOG_GUTTER = 2f;

    private static final Color BEIGE = Color.valueOf("e1d0b4");
    private static final Color RED = Color.valueOf("ff0000");
    private static final Color TARGETS = Color.valueOf("333333");

    private final SweepUseCase sweep;

    private final Table log = new Table();
    private final ScrollPane logPane;
    /**
     * Width each log row wraps to, fixed once in the constructor; for example, with a 10 px scroll
     * bar it would be 249 - 10 - 4 = 235 px.
     */
    private final float logWrap;

    private final PackButton allButton;
    private final PackButton countButton;
    private final PackButton autoButton;
    private final TextField countField;
    private final Label spendLabel;
    private final Label targetsLabel;
    private final PackButton startButton;
    private final PackButton cancelButton;

    /**
     * Number of state.log() entries already turned into rows; after showLog() it equals the number
     * of rows in the log table.
     */
    private int shownLines;
    /** Поле ввода изменилось; значение передаётся сценарию в act(). */
    private boolean edited;

    public SweepWindow(UiSkin ui, SweepUseCase sweep, Runnable onClose) {
        super(ui, PACK, onClose);
        this.sweep = sweep;

        log.top().left();
        logPane = new ScrollPane(log, ui.skin(), "bare");
        // Horizontal scrolling is off so rows wrap at logWrap, and only vertical scrolling is
        // left.
        logPane.setScrollingDisabled(true, false);
        logPane.setFadeScrollBars(false);
        logPane.setOverscroll(false, false);
        put(logPane, LOG_X, LOG_Y, LOG_WIDTH, LOG_HEIGHT);
        // Ширина строки лога за вычетом полосы прокрутки и отступов.
        logWrap = LOG_WIDTH - ui.scrollBarWidth("bare") - 4f;

        Image numberBack = new Image(ui.image(PACK, "numBg"));
        numberBack.setTouchable(Touchable.disabled);
        place(numberBack, "numBg");

        // One gray shader is shared by allButton, countButton and startButton; autoButton and
        // cancelButton get none, and setGray is never called on them.
        ShaderProgram gray = GrayImage.loadShader();
        allButton = new PackButton(ui, PACK, layout, "opt1Btn", true, this::chooseAll);
        allButton.setGrayShader(gray);
        addActor(allButton);
        countButton = new PackButton(ui, PACK, layout, "opt2Btn", true, this::chooseCount);
        countButton.setGrayShader(gray);
        addActor(countButton);
        autoButton = new PackButton(ui, PACK, layout, "autoBtn", true, this::toggleAutoSale);
        addActor(autoButton);

        // Captions repeat their button's action, so clicking the text works like clicking the
        // button; the count and cost captions both switch to count mode.
        caption("opt1Txt", ALL_TEXT, BEIGE, true, LIFT_FIRST, this::chooseAll);
        caption("countTxt", COUNT_TEXT, BEIGE, true, LIFT_COUNT, this::chooseCount);
        caption("costTxt", COST_TEXT, BEIGE, true, LIFT_COUNT, this::chooseCount);
        caption("autoTxt", AUTO_TEXT, RED, false, LIFT_AUTO, this::toggleAutoSale);

        countField = countField();

        spendLabel = new GlowLabel("", ui.skin(), "titleWhite");
        spendLabel.setColor(BEIGE);
        spendLabel.setAlignment(Align.left);
        spendLabel.setTouchable(Touchable.disabled);
        place(spendLabel, "tiliTxt");
        spendLabel.setWidth(spendLabel.getWidth() * 2f);
        spendLabel.setY(spendLabel.getY() + LIFT_SPEND);

        targetsLabel = new Label("", ui.skin(), "default");
        targetsLabel.setColor(TARGETS);
        targetsLabel.setAlignment(Align.topLeft);
        targetsLabel.setWrap(true);
        targetsLabel.setTouchable(Touchable.disabled);
        place(targetsLabel, "targetTxt");

        startButton = new PackButton(ui, PACK, layout, "startBtn", false, this::start);
        startButton.setGrayShader(gray);
        addActor(startButton);
        cancelButton = new PackButton(ui, PACK, layout, "resumBtn", false, this::cancel);
        addActor(cancelButton);

        addClose(CLOSE_X, CLOSE_Y);
    }

    /** Подтягивает окно из состояния зачистки; лог дописывается только новыми строками. */
    public void refresh() {
        // State is read once, so every widget below is filled from the same snapshot.
        SweepState state = sweep.state();
        boolean running = state.running();

        // The two mode buttons are always set opposite to each other, so exactly one is checked;
        // while a sweep runs, both are disabled and grayed.
        allButton.setChecked(state.allStamina());
        countButton.setChecked(!state.allStamina());
        allButton.setDisabled(running);
        countButton.setDisabled(running);
        allButton.setGray(running);
        countButton.setGray(running);

        autoButton.setChecked(state.autoSale());

        // Текст поля меняем только при расхождении, чтобы не сбивать курсор.
        if (!countField.getText().equals(state.countText())) {
            countField.setText(state.countText());
            // The cursor goes to the end of the new text, e.g. "12" puts it at position 2, so
            // further typing appends.
            countField.setCursorPosition(state.countText().length());
        }
        countField.setDisabled(running);

        spendLabel.setText(String.valueOf(state.spend()));
        targetsLabel.setText(state.targets());

        // Старт и отмена видны попеременно.
        startButton.setVisible(!running);
        // Whether start is enabled comes from canStart() rather than from running; act() repeats
        // this every frame.
        refreshStartButton();
        cancelButton.setVisible(running);

        showLog(state.log());
    }

    /** Дописывает строки лога, появившиеся с прошлого показа, и прокручивает к концу. */
    private void showLog(List<String> lines) {
        // Only the length is compared, so rows already shown are never read again.
        if (lines.size() == shownLines) return;
        if (lines.size() < shownLines) {
            // Лог укоротился — строим заново.
            log.clearChildren();
            shownLines = 0;
        }
        // Example: with shownLines 3 and a list of 5, rows for indices 3 and 4 are added and
        // shownLines becomes 5.
        for (int i = shownLines; i < lines.size(); i++) {
            MarkupLabel line = new MarkupLabel(ui, logWrap, null);
            line.linePitch(LOG_PITCH);
            // Строки лога без свечения.
            line.glow(false);
            line.show(lines.get(i));
            log.add(line).left().padLeft(LOG_GUTTER).row();
        }
        shownLines = lines.size();
        // Validating first lets the pane measure the new content height; otherwise scrolling to
        // 100% would use the old height and stop short of the last row. updateVisualScroll() then
        // jumps there at once instead of easing.
        logPane.validate();
        logPane.setScrollPercentY(1f);
        logPane.updateVisualScroll();
    }

    /** Числовое поле числа атак на месте слота numTxt. */
    private TextField countField() {
        // The skin's default style is copied, so clearing the background and changing the font
        // here does not affect other text fields that use the shared style.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        // Без подложки: рисуется только значение.
        style.background = null;
        style.fontColor = Color.WHITE;
        style.font = ui.skin().get("titleWhite", Label.LabelStyle.class).font;
        TextField field = new TextField("", style);
        field.setAlignment(Align.center);
        // With the digit-only filter below, the field holds 0 to 3 digits, such as "", "7" or
        // "007"; turning that text into a number is left to editCount().
        field.setMaxLength(3);
        field.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return c >= '0' && c <= '9';
            }
        });
        // In scene2d, a programmatic setText() does not fire a ChangeEvent, so the text refresh()
        // writes back does not raise the edited flag again.
        field.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Значение уходит сценарию в act().
                edited = true;
            }
        });
        place(field, "numTxt");
        // Подгонка по высоте к подписи.
        field.setY(field.getY() + 5);
        return field;
    }

    /** Каждый кадр проявляем изменения, которые пользователь совершил в поле ввода. */
    @Override
    public void act(float delta) {
        super.act(delta);
        // canStart() is polled every frame, so the start button follows use-case changes that no
        // control in this window triggered.
        refreshStartButton();
        if (edited) {
            // The flag is cleared before the call, so several keystrokes within one frame produce
            // a single editCount() with the latest text.
            edited = false;
            sweep.editCount(countField.getText());
            refresh();
        }
    }

    public PackButton countButton() {
        return countButton;
    }

    public PackButton startButton() {
        return startButton;
    }

    /**
     * <p>Снятие окна со stage останавливает идущую зачистку.</p>
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // The stage becomes null when the window is removed; super runs first so the base class
        // updates its stage, and cancel() is called only if a sweep is actually running.
        if (stage == null && sweep.state().running()) sweep.cancel();
    }

    private void caption(String element, String text, Color color, boolean glow, int lift, Runnable action) {
        Label label;
        if (glow) {
            label = new GlowLabel(text, ui.skin(), "default");
        } else {
            label = new Label(text, ui.skin(), "default");
        }
        label.setColor(color);
        label.setAlignment(Align.topLeft);
        place(label, element);
        // place() positions the label at its slot; the lift then raises it by a few pixels, since
        // y grows upward in scene2d.
        label.setY(label.getY() + lift);
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
    }

    /**
     * Each handler calls the use case and then refresh(), so the widgets show the new state in the
     * same frame instead of waiting for an outside refresh.
     */
    private void chooseAll() {
        sweep.chooseAll();
        refresh();
    }

    private void chooseCount() {
        sweep.chooseCount();
        refresh();
    }

    private void toggleAutoSale() {
        sweep.toggleAutoSale();
        refresh();
    }

    /**
     * <p>Кнопка старта гаснет, пока сценарий не разрешает запуск.</p>
     */
    private void refreshStartButton() {
        // Disabling and graying always change together, so a grayed start button never accepts
        // clicks.
        boolean off = !sweep.canStart();
        startButton.setDisabled(off);
        startButton.setGray(off);
    }

    private void start() {
        sweep.start();
        refresh();
    }

    private void cancel() {
        // refresh() then hides the cancel button and shows the start button again if the state
        // reports the sweep as no longer running.
        sweep.cancel();
        refresh();
    }
}
