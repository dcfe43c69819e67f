/*
 * Builds a multi-line Russian summary of a finished match: outcome, both sides with their servers,
 * battle score, standing change and rewards, then optional lines for slots without a battle record
 * and for records the caller reports as skipped. A null result gives an empty string; the reward
 * line ends without a newline, so each optional line starts with one.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.GmgMatchResult;
import ru.mibevex.ft.domain.entity.GmgSlotOutcome;

/** Текстовый итог матча Гильдейского майнкрафта. */
public final class GmgMatchSummary {

    private GmgMatchSummary() {
    }

    public static String text(GmgMatchResult result, boolean skipped) {
        if (result == null) return "";
        StringBuilder text = new StringBuilder();
        text.append(result.win() ? "Победа в матче" : "Поражение в матче").append('\n');
        text.append(result.atkName()).append(" (").append(result.atkServer())
                .append(") против ").append(result.defName()).append(" (")
                .append(result.defServer()).append(')').append('\n');
        text.append("Счёт боёв: ").append(result.winsAtk()).append(':')
                .append(result.winsDef()).append('\n');
        text.append(place(result)).append('\n');
        text.append("Награда: ").append(result.credits()).append(" кред., ")
                .append(result.silver()).append(" сер., ").append(result.fame()).append(" славы");
        int walkovers = walkovers(result);
        if (walkovers > 0) {
            text.append('\n').append("Боёв без записи: ").append(walkovers)
                    .append(" — пустой строй засчитан без сражения");
        }
        if (skipped) {
            text.append('\n').append("Часть записей сервер не прислал — показаны не все бои");
        }
        return text.toString();
    }

    /**
     * Positions are zero-based and shown plus one: old 4 and new 2 give "Место: 5 → 3"; when moved
     * is false, only the new position is shown.
     */
    private static String place(GmgMatchResult result) {
        if (!result.moved()) {
            return "Место не изменилось: " + (result.newPosition() + 1);
        }
        return "Место: " + (result.oldPosition() + 1) + " → "
                + (result.newPosition() + 1);
    }

    /**
     * Counts slots with no record by hasLog, the same test GmgMatchPlan uses to leave slots out of
     * its playback queue.
     */
    private static int walkovers(GmgMatchResult result) {
        int count = 0;
        for (int index = 0; index < result.slots().size(); index++) {
            GmgSlotOutcome outcome = result.slots().get(index);
            if (!outcome.hasLog()) count++;
        }
        return count;
    }
}
