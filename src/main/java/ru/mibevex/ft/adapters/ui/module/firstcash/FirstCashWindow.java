/*
 * Shows the first first top-up gift window from the "firstcash" pack: five item cells in a row
 * with a strip effect over each, a close button and a buy button. The cells are filled once in the
 * constructor from gift 0. The buy button acts on whatever state showState last stored, which is
 * the empty state until showState is called. On a press, FirstCashPlan picks the action for that
 * state: run payment, claim the FIRST-screen gift then report its item id and close, or send the
 * already-claimed message to the alert callback.
 */
package ru.mibevex.ft.adapters.ui.module.firstcash;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.effect.StripActor;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.FirstCashUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FirstCashGift;
import ru.mibevex.ft.domain.entity.FirstCashScreen;
import ru.mibevex.ft.domain.entity.FirstCashState;
import ru.mibevex.ft.domain.service.FirstCashPlan;

/**
 * Первое окно подарка за пополнение — firstcash: пять ячеек с наградой, кнопка покупки.
 *
 * <p>Кнопка по состоянию персонажа либо ведёт к оплате, либо забирает подарок,
 * либо сообщает, что подарок уже получен.
 */
public final class FirstCashWindow extends PackWindow {

    /** Сообщение, если подарок за первое пополнение уже получен. */
    private static final String ALREADY_CLAIMED =
        "Подарок за первое пополнение уже получен — ищите его в почте";
    /** Сообщение о получении подарка. */
    public static final String CHAT_LINE =
        "Вы получили подарочный пакет «Первое пополнение», пакет отправлен на ваш почтовый ящик!";

    /**
     * Cell i sits at x = 348 + 59·i, so the fifth cell (i = 4) is at 584. With 46-pixel cells this
     * leaves a 13-pixel gap between neighbours.
     */
    private static final float CELL_X = 348;
    private static final float CELL_Y = 325;
    private static final float CELL_STEP = 59;
    private static final float CLOSE_X = 623;
    private static final float CLOSE_Y = 102;

    /** Эффект поверх каждой ячейки подарка. */
    private static final String EFFECT = "effect";
    /**
     * This offset is relative to the cell that holds the effect, not to the window.
     */
    private static final float EFFECT_X = 22;
    private static final float EFFECT_Y = 23;
    private static final int MAX_CELLS = 5;

    private static final String PACK = "firstcash";

    /**
     * The number of slots is fixed, so a gift with more entries shows only its first five.
     */
    private final ItemCell[] cells = new ItemCell[MAX_CELLS];
    private final FirstCashUseCase firstCash;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;
    private final Runnable payment;
    private final IntConsumer claimed;

    /**
     * The field starts empty rather than null, so buy can ask the plan before showState is ever
     * called.
     */
    private FirstCashState state = FirstCashState.empty();

    public FirstCashWindow(
        UiSkin ui, UiAssets assets, FirstCashUseCase firstCash, GameDataRepository gameData,
        Consumer<String> alert, Runnable payment, IntConsumer claimed, Runnable onClose
    ) {
        super(ui, PACK, onClose);
        this.firstCash = firstCash;
        this.gameData = gameData;
        this.alert = alert;
        this.payment = payment;
        this.claimed = claimed;

        addClose(CLOSE_X, CLOSE_Y);

        for (int i = 0; i < MAX_CELLS; i++) {
            ItemCell cell = new ItemCell(ui, gameData);
            // Cells are placed by explicit coordinates and a 46×46 size rather than by layout
            // names.
            put(cell, CELL_X + i * CELL_STEP, CELL_Y, 46, 46);
            StripActor blick = new StripActor(assets, PACK, EFFECT, true);
            blick.setPosition(EFFECT_X, EFFECT_Y);
            cell.addActor(blick);
            cells[i] = cell;
        }
        addActor(new PackButton(ui, PACK, layout, "buyBtn", false, new Runnable() {
            @Override
            public void run() {
                buy();
            }
        }));
        // The gift is drawn only here, and showState does not redraw it later.
        showGift();
    }

    /** Показать состояние персонажа — от него зависит, что сделает кнопка. */
    public void showState(FirstCashState state) {
        // Only stores the state: nothing visible changes, because the button reads it at press
        // time.
        this.state = state == null ? FirstCashState.empty() : state;
    }

    private void showGift() {
        FirstCashGift gift = gameData.firstCashGift(0);
        // A null gift gives zero cells. For example, 3 entries show cells 0–2 and clear and hide
        // cells 3–4, while 7 entries show the first five.
        int count = gift == null ? 0 : Math.min(gift.size(), MAX_CELLS);
        for (int i = 0; i < MAX_CELLS; i++) {
            if (i < count) {
                cells[i].show(gameData.item(gift.itemAt(i)), gift.countAt(i));
            } else {
                // Unused cells are cleared as well as hidden, so no earlier content stays in them.
                cells[i].show(null, 0);
            }
            cells[i].setVisible(i < count);
        }
    }

    private void buy() {
        // Any action other than PAYMENT or CLAIM falls to the default branch and shows the
        // already-claimed message.
        switch (FirstCashPlan.button(state)) {
            case PAYMENT -> {
                if (payment != null) {
                    payment.run();
                }
            }
            case CLAIM -> claim();
            default -> {
                if (alert != null) {
                    alert.accept(ALREADY_CLAIMED);
                }
            }
        }
    }

    private void claim() {
        // When the claim fails, the window stays open and nothing is reported.
        if (!firstCash.claim(FirstCashScreen.FIRST)) {
            return;
        }
        // The same gift 0 that showGift drew is the one reported here.
        FirstCashGift gift = gameData.firstCashGift(0);
        if (claimed != null && gift != null) {
            claimed.accept(gift.itemId());
        }
        // The window closes only after a successful claim.
        close();
    }
}
