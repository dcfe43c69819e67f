/*
 * Builds the penalty window: timer, wallet and price labels, an hours selector, buttons to pay for
 * the chosen hours or the whole remainder, a retry button and a status line. refresh recomputes
 * every label, enabled state, the retry row and the window height from the use case; it runs at
 * the end of the constructor and on each change of the hours field. Payments pass through the
 * confirm dialog, and a count of zero always stands for the whole remainder.
 */
package ru.mibevex.ft.adapters.ui.module.tavernpenalty;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.boundary.domain.usecase.TavernPenaltyUseCase;
import ru.mibevex.ft.domain.entity.TavernPenaltyState;

public final class TavernPenaltyWindow extends TabWindow {
    private final TavernPenaltyUseCase penalty;
    private final ConfirmWindow.Ask confirm;
    /**
     * Height passed to the super constructor; refresh adds 26 px to it while a request is
     * outstanding.
     */
    private final float normalHeight;
    private final Label timer, explanation, wallet, price, status;
    private final TextButton minus, plus, payHours, payAll, retry;
    private final TextField hours;
    private final Cell<TextButton> retryCell;
    /**
     * Set during refresh so that change events raised meanwhile by the hours field do not start a
     * nested refresh.
     */
    private boolean refreshing;

    public TavernPenaltyWindow(UiSkin ui, TavernPenaltyUseCase penalty,
                               ConfirmWindow.Ask confirm, Runnable onClose) {
        super(ui, "Наказание", 470, 262, onClose);
        // Its dark labels read on a light background; the window's insets stay those of the shared one.
        setBackground(ui.skin().getDrawable("window-light"));
        this.penalty = penalty;
        this.confirm = confirm;
        normalHeight = getHeight();
        timer = label("Ожидание состояния…", "titleWhite", "tavern-penalty-timer");
        explanation = label("Процентные бонусы самоцветов отключены в PvP и PvE.\n" +
                "Плоские прибавки самоцветов сохраняются.\n" +
                "Время снимается только за онлайн.", "default", "tavern-penalty-explanation");
        explanation.setWrap(true);
        wallet = label("", "default", "tavern-penalty-wallet");
        // The top pad keeps the timer below the title plaque, which reaches 14 px into the body.
        body.add(timer).width(444).height(28).padTop(14).padBottom(3).row();
        body.add(explanation).width(444).height(56).padBottom(3).row();
        body.add(wallet).width(444).height(20).padBottom(5).row();
        Table amount = new Table();
        amount.add(label("Снять часов:", "default", "tavern-penalty-hours-caption")).padRight(10);
        // Decrement never goes below 1; an empty or non-numeric field, read as -1, also becomes 1.
        minus = button("-", "tavern-penalty-minus", () -> select(Math.max(1, selectedHours() - 1)));
        // Clamping before adding 1 keeps the sum from overflowing; from an empty field, -1 becomes
        // 0 and select raises it to 1.
        plus = button("+", "tavern-penalty-plus",
                () -> select(Math.min(Integer.MAX_VALUE - 1, selectedHours()) + 1));
        hours = new TextField("1", ui.skin());
        hours.setName("tavern-penalty-hours");
        hours.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        // Nine digits at most keep a digit-only entry within int range.
        hours.setMaxLength(9);
        hours.setAlignment(Align.center);
        // Text set by select also fires change events, so price and buttons refresh after minus
        // and plus.
        hours.setProgrammaticChangeEvents(true);
        hours.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                if (!refreshing) refresh();
            }
        });
        amount.add(minus).size(28);
        amount.add(hours).size(74, 28).pad(0, 6, 0, 6);
        amount.add(plus).size(28);
        body.add(amount).height(26).padBottom(3).row();
        price = label("", "default", "tavern-penalty-price");
        body.add(price).width(444).height(20).padBottom(4).row();
        payHours = button("Снять часы", "tavern-penalty-pay-hours",
                () -> ask(selectedHours()));
        // Zero is the whole-remainder count for canPay, cost and pay.
        payAll = button("Снять всё", "tavern-penalty-pay-all", () -> ask(0));
        Table pay = new Table();
        pay.add(payHours).size(190, 28).padRight(12);
        pay.add(payAll).size(190, 28);
        body.add(pay).height(26).padBottom(4).row();
        retry = button("Повторить запрос", "tavern-penalty-retry", () -> {
            if (!penalty.retryable() || getStage() == null) return;
            confirm.ask("Проверить прежнюю оплату? Будет отправлен тот же номер операции; " +
                    "повторная оплата за уже снятые часы не выполняется.", () -> {
                // The window may have left the stage while the dialog was open; then the retry is
                // dropped.
                if (getStage() != null) penalty.retry();
            });
        });
        // Starts at zero height so the hidden retry button takes no space until refresh resizes
        // the cell.
        retryCell = body.add(retry).width(190).height(0);
        body.row();
        status = label("", "default", "tavern-penalty-status");
        status.setWrap(true);
        status.setColor(Color.valueOf("8a251e"));
        body.add(status).width(444).height(40);
        refresh();
    }

    private Label label(String text, String style, String name) {
        Label label = new Label(text, ui.skin(), style);
        label.setColor(Color.valueOf("4b2b10"));
        label.setName(name);
        label.setAlignment(Align.center);
        // Labels ignore touches, so input over them reaches the actors beneath.
        label.setTouchable(Touchable.disabled);
        return label;
    }

    private TextButton button(String text, String name, Runnable action) {
        TextButton button = new TextButton(text, ui.skin(), "wide");
        button.setName(name);
        button.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                // The action runs only while the button is enabled, so a change event on a
                // disabled button does nothing.
                if (!button.isDisabled()) action.run();
            }
        });
        return button;
    }

    /**
     * Returns the field as an int, or -1 when it is empty or not a number; callers treat any value
     * at or below 0 as no valid choice.
     */
    private int selectedHours() {
        try {
            return Integer.parseInt(hours.getText());
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    private void select(int amount) {
        // The amount is frozen while a request is outstanding or a payment is pending, matching
        // the disabled controls.
        if (penalty.request() != null || penalty.pending()) return;
        // Whole hours left, rounded down; the amount is clamped to this maximum but never below 1.
        // For example, 9,000,000 ms gives 2, so 5 becomes 2, and with under an hour left any
        // amount becomes 1.
        long maximum = penalty.remainingMs() / 3_600_000L;
        hours.setText(Integer.toString((int) Math.max(1, Math.min(
                Math.min(Integer.MAX_VALUE, maximum), amount))));
    }

    public void refresh() {
        refreshing = true;
        TavernPenaltyState state = penalty.state();
        timer.setText(state == null ? "Ожидание состояния…" : penalty.active()
                ? "Осталось: " + TavernPenaltyState.time(penalty.remainingMs())
                : "Наказание завершено");
        wallet.setText(state == null ? "" : "Золото: " + state.gold
                + "   |   1 час = " + state.goldPerHour + " золота");
        int count = selectedHours();
        price.setText(state == null ? "" : count > 0
                ? "Выбрано: " + penalty.cost(count) + " золота"
                : "Введите целое количество часов");
        // Paying for hours needs a positive count that the use case accepts; the pay-all button
        // depends only on canPay(0).
        payHours.setDisabled(count <= 0 || !penalty.canPay(count));
        payAll.setDisabled(!penalty.canPay(0));
        payAll.setText(state == null ? "Снять всё"
                : "Снять всё: до " + penalty.cost(0));
        boolean locked = penalty.request() != null || penalty.pending();
        hours.setDisabled(locked);
        minus.setDisabled(locked);
        plus.setDisabled(locked);
        retry.setVisible(penalty.request() != null);
        retry.setDisabled(!penalty.retryable());
        // The retry row takes 24 px plus 2 px padding only while a request exists, which is the 26
        // px added to the window height below.
        retryCell.height(penalty.request() == null ? 0 : 24)
                .padBottom(penalty.request() == null ? 0 : 2);
        setHeight(normalHeight + (penalty.request() == null ? 0 : 26));
        body.invalidateHierarchy();
        String message = penalty.message();
        // Status precedence: lost connection, then a timer at zero awaiting the server, then the
        // under-an-hour hint and the gold shortage warning, the last two only when the use case
        // has no message of its own.
        if (!penalty.connected()) {
            message = state == null ? "Ожидание сервера…"
                    : "Связь потеряна. Счётчик приостановлен до обновления состояния.";
        } else if (penalty.active() && penalty.remainingMs() == 0) {
            message = "Проверяем завершение наказания на сервере…";
        } else if (message.isEmpty() && penalty.active() && penalty.remainingMs() < 3_600_000L) {
            message = "Остаток менее часа снимается кнопкой «Снять всё» за "
                    + (state == null ? 150 : state.goldPerHour) + " золота.";
        } else if (message.isEmpty() && state != null
                && state.gold < penalty.cost(0)) {
            message = "Недостаточно золота для полного снятия. Можно снять часть часов.";
        }
        status.setText(message);
        refreshing = false;
    }

    private void ask(int count) {
        // Does nothing when detached, for negative counts, or when the use case refuses the
        // payment.
        if (getStage() == null || count < 0 || !penalty.canPay(count)) return;
        long cost = penalty.cost(count);
        String question = count == 0 ? "Снять всё оставшееся наказание"
                : "Снять " + count + " ч. наказания";
        if (count == 0) {
            question += "? Неполный час округляется вверх при оплате. " +
                    "Спишется не более " + cost + " золота.";
        } else {
            question += "? Спишется " + cost + " золота.";
        }
        confirm.ask(question, () -> {
            // Checked again because state may change while the dialog is open; the captured cost
            // keeps the payment from exceeding the amount shown in the question.
            if (getStage() != null && penalty.canPay(count) && penalty.cost(count) <= cost)
                penalty.pay(count);
        });
    }
}
