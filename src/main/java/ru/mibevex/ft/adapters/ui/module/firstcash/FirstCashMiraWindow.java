/*
 * Shows the second or third first top-up gift screen, picks its layout pack from the screen and
 * rejects any other screen. The constructor builds a claim button, a promotion button and a gold
 * label, fills reward cells on the third screen, and then draws the use case's current state.
 * showState updates the gold figure, grays the claim button below the plan's threshold, and shows
 * either the claim button or the promotion button. Pressing the claim button runs buy, which
 * reloads the state and then either starts payment or claims the gift and reports its item id. The
 * window owns a gray shader, which dispose releases.
 */
package ru.mibevex.ft.adapters.ui.module.firstcash;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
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
 * Окно первого пополнения (firstcash2 для SECOND, firstcash3 для THIRD):
 * кнопка btn1 ведёт к оплате или забирает подарок, btn2 показывается после получения.
 */
public final class FirstCashMiraWindow extends PackWindow implements Disposable {

    private final FirstCashScreen screen;
    private final FirstCashUseCase firstCash;
    private final GameDataRepository gameData;
    private final Runnable payment;
    private final IntConsumer claimed;
    private final ShaderProgram gray;
    private final PackButton claim;
    private final PackButton promotion;
    private final Label gold;

    public FirstCashMiraWindow(
        UiSkin ui, FirstCashScreen screen, FirstCashUseCase firstCash, GameDataRepository gameData,
        Runnable payment, Runnable promote, IntConsumer claimed, Runnable onClose
    ) {
        // The superclass constructor must run first, so any screen other than SECOND loads the
        // "firstcash3" pack before the check below throws.
        super(ui, screen == FirstCashScreen.SECOND ? "firstcash2" : "firstcash3", onClose);
        if (screen != FirstCashScreen.SECOND && screen != FirstCashScreen.THIRD) {
            throw new IllegalArgumentException("Mira window requires SECOND or THIRD");
        }
        this.screen = screen;
        this.firstCash = firstCash;
        this.gameData = gameData;
        this.payment = payment;
        this.claimed = claimed;

        gray = GrayImage.loadShader();
        // Only the close button's x position depends on the screen: 625 for SECOND, 666 for THIRD,
        // with the same y of 137.
        addClose(screen == FirstCashScreen.SECOND ? 625f : 666f, 137f);

        // btn1 goes through buy rather than straight to payment, so every press re-reads the state
        // before deciding.
        claim = new PackButton(ui, pack, layout, "btn1", false, this::buy);
        claim.setGrayShader(gray);
        claim.setName("claim");
        addActor(claim);

        promotion = new PackButton(ui, pack, layout, "btn2", false, promote);
        promotion.setName("promotion");
        addActor(promotion);

        gold = new GlowLabel("0", ui.skin(), "default");
        gold.setAlignment(Align.center);
        gold.setName("gold");
        place(gold, "goldTxt");

        if (screen == FirstCashScreen.THIRD) {
            // Reward cells are placed only on the third screen, one per gift entry, in the layout
            // slots reward0, reward1 and so on. A null gift leaves them all out.
            FirstCashGift gift = gameData.firstCashGift(101);
            if (gift != null) {
                for (int i = 0; i < gift.size(); i++) {
                    ItemCell cell = new ItemCell(ui, gameData);
                    cell.show(gameData.item(gift.itemAt(i)), gift.countAt(i));
                    place(cell, "reward" + i);
                }
            }
        }
        showState(firstCash.state());
    }

    /** Обновить состояние: gray-кнопка и текущий максимум золота. */
    public void showState(FirstCashState state) {
        // A null state falls back to the empty state, so the label and the buttons still get a
        // value.
        FirstCashState current = state == null ? FirstCashState.empty() : state;
        gold.setText(Long.toString(current.maxGoldAgo()));
        // The comparison is strict: a maximum equal to the threshold leaves the button in colour,
        // and only a lower value grays it.
        claim.setGray(current.maxGoldAgo() < FirstCashPlan.threshold(screen));

        // A zero flag for this screen means the gift has not been taken yet. Exactly one of the
        // two buttons is visible after this.
        boolean showClaim = screen == FirstCashScreen.SECOND
            ? current.flag2() == 0
            : current.flag3() == 0;
        claim.setVisible(showClaim);
        promotion.setVisible(!showClaim);
    }

    private void buy() {
        // On SECOND the window closes before anything else, whether payment or a claim follows.
        if (screen == FirstCashScreen.SECOND) {
            close();
        }
        // The state is fetched fresh instead of using the last one shown, and the view is redrawn
        // from it.
        FirstCashState current = firstCash.state();
        showState(current);
        // For PAYMENT only the payment callback runs, if there is one, and no claim is tried.
        if (FirstCashPlan.button(screen, current) == FirstCashPlan.Action.PAYMENT) {
            if (payment != null) {
                payment.run();
            }
            return;
        }
        // When the claim fails, nothing is reported. The reported gift is looked up by the plan's
        // rank for this screen, and it is reported only when both the callback and the gift exist.
        if (firstCash.claim(screen)) {
            FirstCashGift gift = gameData.firstCashGift(FirstCashPlan.rank(screen));
            if (claimed != null && gift != null) {
                claimed.accept(gift.itemId());
            }
        }
    }

    @Override
    public void dispose() {
        // Frees the shader loaded in the constructor.
        if (gray != null) {
            gray.dispose();
        }
    }
}
