/*
 * Asks the player to confirm a talent study purchase and only then requests the study. buy reads
 * the current selection and study snapshot, and stops silently if the interface is hidden, the
 * mode has no price or learnRefusal reports a reason. Otherwise it builds a price and mode message
 * and hands ask a callback. The callback runs after confirmation and calls learn only if its fresh
 * reading of the same suppliers and snapshot still matches the one captured here.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.boundary.domain.usecase.TalentStudyUseCase;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;

/**
 * Builds the gold or silver confirmation shown before a talent study purchase.
 */
public final class TalentStudyPurchase {

    private final TalentStudyUseCase study;
    private final ConfirmWindow.Ask ask;
    /**
     * Queried both before the window opens and again inside the callback, so hiding the interface
     * in between cancels the purchase.
     */
    private final BooleanSupplier visible;
    private final IntSupplier selection;

    /**
     * Creates a purchase confirmation builder tied to the visible talent interface.
     */
    public TalentStudyPurchase(TalentStudyUseCase study, ConfirmWindow.Ask ask,
                               BooleanSupplier visible, IntSupplier selection) {
        this.study = study; this.ask = ask; this.visible = visible; this.selection = selection;
    }

    /**
     * Confirms the exact price and talent before requesting a study attempt.
     */
    public void buy(int mode) {
        int requestedIndex = selection.getAsInt();
        TalentStudySnapshot requestedSnapshot = study.snapshot();
        TalentStudySnapshot.Mode requestedPrice = requestedSnapshot == null ? null : requestedSnapshot.mode(mode);
        // A non-empty refusal string means the study is not allowed, so no confirmation is shown
        // at all.
        if (!visible.getAsBoolean() || requestedPrice == null
                || !study.learnRefusal(mode, requestedIndex).isEmpty()) return;
        // Gold wins when both prices are set: any positive costGold gives the gold wording and the
        // "TALENT_GOLD" key, otherwise silver is quoted.
        String body = requestedPrice.costGold > 0
                ? "Вы уверены что хотите улучшить за " + requestedPrice.costGold + " золота?"
                : "Повышение качества: " + requestedPrice.costSilver + " серебра. Продолжить?";
        // Mode 2 gets the Q10 text; mode 0 quotes 20% and every other mode quotes 50%, so mode 1
        // shows "Шанс успеха 50%".
        body += mode == 2 ? "\nВыбранный талант до Q10, остаток из 10 повышений — случайным талантам."
                : "\nШанс успеха " + (mode == 0 ? 20 : 50) + "%. Оплата списывается и при неудаче.";
        int lockedMode = mode;
        ask.ask(requestedPrice.costGold > 0 ? "TALENT_GOLD" : "TALENT", body, () -> {
            // Only learn if nothing changed while the confirmation was open.
            TalentStudySnapshot current = study.snapshot();
            TalentStudySnapshot.Mode currentPrice = current == null ? null : current.mode(lockedMode);
            // Learning proceeds only if visibility, selected index, role id, revision, the entry's
            // skill id and both gold and silver prices are unchanged since the message was built;
            // any mismatch drops the confirmed request without learning.
            if (visible.getAsBoolean() && selection.getAsInt() == requestedIndex && current != null
                    && current.roleId == requestedSnapshot.roleId
                    && current.revision == requestedSnapshot.revision
                    && current.entry(requestedIndex) != null
                    && current.entry(requestedIndex).skillId == requestedSnapshot.entry(requestedIndex).skillId
                    && currentPrice != null
                    && currentPrice.costGold == requestedPrice.costGold
                    && currentPrice.costSilver == requestedPrice.costSilver)
                study.learn(lockedMode, requestedIndex);
        });
    }
}
