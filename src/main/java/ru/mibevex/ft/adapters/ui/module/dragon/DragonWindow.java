/*
 * Builds and drives the dragon search screen: ten search-point images, a question label, two
 * answer plates, a cooldown timer and buttons to clear the cooldown and to start. Callers push
 * data in through showState, showFresh and showStats. Each of these ends in refresh, which derives
 * the current phase from DragonUseCase's state and remaining time via DragonPlan, then sets
 * images, texts, visibility and which buttons are live. act runs every frame: it rewrites the
 * timer only when the rounded-up second changes, and calls refresh when the phase changes. Button
 * presses pass DragonPlan's refusal checks before reaching DragonUseCase.
 */
package ru.mibevex.ft.adapters.ui.module.dragon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.DragonUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.DragonAnswer;
import ru.mibevex.ft.domain.entity.DragonCosts;
import ru.mibevex.ft.domain.entity.DragonQuestion;
import ru.mibevex.ft.domain.entity.DragonReward;
import ru.mibevex.ft.domain.entity.DragonState;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.BountyPlan;
import ru.mibevex.ft.domain.service.DragonPlan;

/** Поиск драконов: точки поиска, вопрос с вариантами ответа и таймер */
public final class DragonWindow extends PackWindow {

    /**
     * Pack name used for the window layout and for every image looked up through ui.image.
     */
    private static final String PACK = "question";

    /** Спрайтовая полоса точек поиска; кадр 2 — пустая точка, не показывается */
    private static final String CELL_STRIP = "dragon";

    /** Точки поиска */
    private static final String[] CELLS = {
            "dragon0", "dragon1", "dragon2", "dragon3", "dragon4", "dragon5", "dragon6", "dragon7", "dragon8",
            "dragon9"
    };

    /** Кнопка-плашка каждого варианта ответа и её текст; индекс плашки == слот ответа */
    private static final String[] ANSWER_PLATES = {"btnA", "btnB"};
    private static final String[] ANSWER_FIELDS = {"answer1Txt", "answer2Txt"};
    private static final String ANSWER_SPRITE = "answerBtn";
    private static final String ANSWER_STYLE = "default";

    private static final Color QUESTION_COLOUR = new Color(0.949f, 0.874f, 0.745f, 1f);
    private static final float ANSWER_BOX_HEIGHT = 40f;

    private static final float CLOSE_X = 723f;
    private static final float CLOSE_Y = 38f;

    /**
     * Texts shown through say; CONFIRM_CLEAR takes the clear price as its %d argument.
     */
    private static final String NO_GOLD = "Недостаточно золота";
    private static final String ROUNDS_OVER = "Поиск драконов завершен!";
    private static final String CONFIRM_CLEAR = "Снять откат за %d золота?";

    /** Подписи наград по id свойства */
    private static final int[] REWARD_IDS = {35, 37, 38, 39, 40, 41, 44, 45};
    /**
     * Parallel to REWARD_IDS: the name at index i belongs to the id at the same index, so both
     * arrays must keep the same length and order.
     */
    private static final String[] REWARD_NAMES =
            {"Опыт", "Золото", "Серебро", "Слава", "Магический кристалл", "Энергия стихии", "Выносливость",
                    "Гильдийский вклад"};

    private static final String ZERO_TIME = "00:00";

    private final DragonUseCase dragon;
    private final GameDataRepository gameData;
    private final ConfirmWindow.Ask confirm;
    /** Поп-уп: сообщения об отказах и наградах; null — без сообщений */
    private final Consumer<String> alert;

    private final DragonBoard board = new DragonBoard();
    private final Image[] cells = new Image[CELLS.length];
    private final PackButton[] plates = new PackButton[ANSWER_PLATES.length];
    private final Label[] answers = new Label[ANSWER_FIELDS.length];
    /**
     * Answer id shown on each plate, by slot; -1 means the slot is empty and a press on it is
     * ignored. refresh rewrites it.
     */
    private final int[] shownAnswers = {-1, -1};

    private final Label question;
    private final Label timer;
    private final PackButton cleanBtn;
    private final TextTooltip cleanTip;
    private final PackButton startBtn;

    /**
     * Null until showStats is first called; gold() then reports 0.
     */
    private PlayerStats stats;
    /**
     * Phase used at the last refresh; act compares the freshly computed phase with it so refresh
     * runs only on a change.
     */
    private DragonPlan.Screen screen = DragonPlan.Screen.IDLE;
    /** Секунда последнего показанного таймера: перерисовываем только когда она сменилась */
    private long shownSecond = -1L;

    public DragonWindow(UiSkin ui, DragonUseCase dragon, GameDataRepository gameData, ConfirmWindow.Ask confirm,
                        Consumer<String> alert, Runnable onClose) {
        // onClose is handed to the base window.
        super(ui, PACK, onClose);
        this.dragon = dragon;
        this.gameData = gameData;
        this.confirm = confirm;
        this.alert = alert;

        // крест-закрытие
        addClose(CLOSE_X, CLOSE_Y);

        addCells();

        question = new GlowLabel("", ui.skin(), "titleWhite");
        question.setColor(QUESTION_COLOUR);
        question.setWrap(true);
        question.setAlignment(Align.topLeft);
        question.setTouchable(Touchable.disabled);
        place(question, "questionTxt");

        addAnswers();

        // таймер отката
        timer = new GlowLabel(ZERO_TIME, ui.skin(), "default");
        timer.setAlignment(Align.center);
        timer.setTouchable(Touchable.disabled);
        place(timer, "timerTxt");

        cleanBtn = new PackButton(ui, PACK, layout, "cleanTimeBtn", false, this::askClear);
        addActor(cleanBtn);
        // Starts empty; refresh fills in the current clear price.
        cleanTip = HudTooltip.text(ui, "");
        cleanBtn.addListener(cleanTip);

        startBtn = new PackButton(ui, PACK, layout, "startBtn", false, this::start);
        addActor(startBtn);

        // Must stay last: refresh reads question, timer, the plates and both buttons, so it needs
        // every field assigned first.
        refresh();
    }

    /** Точки поиска поверх фона: скрыты, пока не получат кадр */
    private void addCells() {
        UiLayout.Sprite strip = layout.sprite(CELL_STRIP);
        for (int cell = 0; cell < CELLS.length; cell++) {
            // Placeholder drawable only; refresh swaps in the real frame and unhides the image
            // once the board gives the point a frame.
            Image image = new Image(ui.image(PACK, "dragon-0"));
            image.setTouchable(Touchable.disabled);
            // Each point is placed at its layout element, shifted by the strip sprite's offset (x
            // plus offsetX, y minus offsetY) and sized to the strip.
            image.setBounds(Math.round(layout.x(CELLS[cell]) + strip.offsetX()),
                    Math.round(layout.y(CELLS[cell]) - strip.offsetY()), strip.width(), strip.height());
            image.setVisible(false);
            addActor(image);
            cells[cell] = image;
        }
    }

    /** Два варианта ответа: каждый вариант и его текст ложатся по своему прямоугольнику макета */
    private void addAnswers() {
        UiLayout.Sprite plate = layout.sprite(ANSWER_SPRITE);
        for (int slot = 0; slot < ANSWER_PLATES.length; slot++) {
            // Effectively final copy of the loop variable so the lambda captures this plate's own
            // slot.
            final int index = slot;
            PackButton button = new PackButton(ui, PACK, ANSWER_SPRITE, plate.frames(), false, () -> answer(index));
            String element = ANSWER_PLATES[slot];
            button.setBounds(Math.round(layout.x(element) + plate.offsetX()),
                    Math.round(layout.y(element) - plate.offsetY()), layout.width(element), layout.height(element));
            addActor(button);
            plates[slot] = button;

            Label text = new GlowLabel("", ui.skin(), ANSWER_STYLE);
            text.setWrap(true);
            text.setAlignment(Align.center);
            text.setTouchable(Touchable.disabled);
            place(text, ANSWER_FIELDS[slot]);
            // текст по центру высоты плашки
            float plateY = layout.y(element) + (layout.height(element) - ANSWER_BOX_HEIGHT) * 0.5f;
            text.setBounds(text.getX(), Math.round(plateY), text.getWidth(), ANSWER_BOX_HEIGHT);
            answers[slot] = text;
        }
    }

    /** Актуальные статы: снятие отката сверяет золото */
    public void showStats(PlayerStats stats) {
        this.stats = stats;
        refresh();
    }

    /** Серверное состояние поиска */
    public void showState(DragonState state) {
        // Points for which DragonPlan returns -1 keep their previous frame, so leftovers from an
        // earlier layout persist until showFresh resets the board.
        board.update(state);
        refresh();
    }

    /** Точки сбрасываются и раскладываются заново по состоянию */
    public void showFresh(DragonState state) {
        board.reset();
        showState(state);
    }

    /** Показывает в поп-уп награды выбранного ответа */
    public void showAward(int questionId, int answerId) {
        if (alert == null) {
            return;
        }
        // Finds the chosen answer among the question's answers; a missing answer or one without
        // rewards produces no popup.
        DragonAnswer answer = DragonPlan.award(gameData.dragonAnswers(questionId), answerId);
        if (answer == null || answer.rewards().isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder("Награда:");
        for (DragonReward reward : answer.rewards()) {
            // Each reward adds its name and amount; a reward with property 37 and amount 5 adds "
            // Золото ×5".
            text.append(' ').append(rewardName(reward.propertyId())).append(" \u00d7").append(reward.amount());
        }
        alert.accept(text.toString());
    }

    private static String rewardName(int propertyId) {
        // Linear search over the fixed id table.
        for (int index = 0; index < REWARD_IDS.length; index++) {
            if (REWARD_IDS[index] == propertyId) {
                return REWARD_NAMES[index];
            }
        }
        // Ids missing from the table still get a readable label built from the raw id.
        return "Награда " + propertyId;
    }

    /** Таймер перерисовывается раз в секунду; секунды округляются вверх */
    @Override
    public void act(float delta) {
        super.act(delta);

        long left = dragon.remainingMillis();
        // Rounds up to whole seconds: 1001 ms gives 2, 1000 ms gives 1, 0 ms gives 0, so the shown
        // time reaches zero only when nothing remains.
        long second = (left + 999L) / 1000L;
        if (second != shownSecond) {
            shownSecond = second;
            timer.setText(BountyPlan.time(left));
        }
        // The phase can change without a server message, for example when the cooldown runs out,
        // so it is recomputed every frame.
        if (DragonPlan.screen(dragon.state(), left) != screen) {
            refresh();
        }
    }

    private void start() {
        DragonCosts costs = gameData.dragonCosts();
        // Only ROUNDS_OVER produces a message and stops the start here.
        DragonPlan.Refusal refusal = DragonPlan.startRefusal(dragon.state(), costs.rounds());
        if (refusal == DragonPlan.Refusal.ROUNDS_OVER) {
            say(ROUNDS_OVER);
            return;
        }
        dragon.start(costs.rounds());
    }

    /** Снятие отката за золото — только после подтверждения */
    private void askClear() {
        DragonCosts costs = gameData.dragonCosts();
        DragonPlan.Refusal refusal = DragonPlan.clearRefusal(dragon.state(), dragon.remainingMillis(), gold(),
                costs.clearGold());
        if (refusal == DragonPlan.Refusal.NO_GOLD) {
            say(NO_GOLD);
            return;
        }
        // Refusals other than NO_GOLD end the action without a message.
        if (refusal != DragonPlan.Refusal.NONE) {
            return;
        }
        // With no confirmation dialog the clear is never sent.
        if (confirm == null) {
            return;
        }
        // The lambda calls gold() when the player confirms, so it uses the stats current at that
        // moment rather than those at the time of the question.
        confirm.ask("CLEAR_DRAGON_CD", String.format(CONFIRM_CLEAR, costs.clearGold()),
                () -> dragon.clearCooldown(gold(), costs.clearGold()));
    }

    private void answer(int slot) {
        // Rejects slots outside the plates and slots with no answer shown (id -1).
        if (slot < 0 || slot >= shownAnswers.length || shownAnswers[slot] < 0) {
            return;
        }
        dragon.answer(shownAnswers[slot]);
    }

    private void say(String text) {
        if (alert != null) {
            alert.accept(text);
        }
    }

    /**
     * Gold counts as 0 before any stats have arrived.
     */
    private int gold() {
        return stats == null ? 0 : stats.gold();
    }

    /** Разложить экран по модели: какой этап открыт, где стоит дракон и что читается на вариантах ответа */
    private void refresh() {
        DragonState state = dragon.state();
        long left = dragon.remainingMillis();
        // Updates the cached phase that act compares against.
        screen = DragonPlan.screen(state, left);

        // точки поиска: кадр дракона, пустые точки скрыты
        for (int cell = 0; cell < cells.length; cell++) {
            int frame = board.frame(cell);
            cells[cell].setVisible(frame != DragonBoard.EMPTY);
            if (frame != DragonBoard.EMPTY) {
                // Frame number picks the image by name; frame 3 loads "dragon-3".
                cells[cell].setDrawable(ui.image(PACK, "dragon-" + frame));
            }
        }

        DragonQuestion asked = gameData.dragonQuestion(state.questionId());
        question.setText(asked == null ? "" : asked.text());

        // Slots past the end of the shown list get no answer: empty text and id -1.
        List<DragonAnswer> shown = DragonPlan.shown(gameData.dragonAnswers(state.questionId()));
        boolean readable = screen == DragonPlan.Screen.ANSWER;
        for (int slot = 0; slot < answers.length; slot++) {
            DragonAnswer answer = slot < shown.size() ? shown.get(slot) : null;
            shownAnswers[slot] = answer == null ? -1 : answer.id();
            answers[slot].setText(answer == null ? "" : answer.text());
            // Answer texts are readable only in the ANSWER phase; plates go dim in every other
            // phase and whenever their slot is empty.
            answers[slot].setVisible(readable);
            // плашки без ответа или вне этапа ответа гаснут
            dim(plates[slot], readable && answer != null, 0.6f);
        }

        // Outside the cooldown the timer is forced to zero, and shownSecond is set to match, so
        // act does not rewrite it while the remaining time stays at zero.
        if (screen != DragonPlan.Screen.COOLDOWN) {
            shownSecond = 0L;
            timer.setText(ZERO_TIME);
        }

        // «Снять откат за N золота»: доступна только во время отката
        dim(cleanBtn, screen == DragonPlan.Screen.COOLDOWN, 0.5f);
        // The tooltip is rebuilt on each refresh, so it follows the current clear price.
        HudTooltip.setText(cleanTip, "Снять откат за " + gameData.dragonCosts().clearGold() + " золота");
        // «Старт» доступен только в простое
        dim(startBtn, screen == DragonPlan.Screen.IDLE, 0.5f);
    }

    /**
     * Disables the button, blocks touch and sets its alpha to dark; a live button gets full alpha
     * back.
     */
    private static void dim(PackButton button, boolean live, float dark) {
        button.setDisabled(!live);
        button.setTouchable(live ? Touchable.enabled : Touchable.disabled);
        button.getColor().a = live ? 1f : dark;
    }
}
