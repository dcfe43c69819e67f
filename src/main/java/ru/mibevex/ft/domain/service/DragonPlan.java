package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.DragonAnswer;
import ru.mibevex.ft.domain.entity.DragonReward;
import ru.mibevex.ft.domain.entity.DragonState;

/** Pure logic of the dragon screen: which phase it shows, which actions are refused and what each cell paints. */
public final class DragonPlan {

    /** The screen's top-level phase. */
    public enum Screen { IDLE, COOLDOWN, ANSWER }

    /** Why an action was refused; {@link #NONE} means it was allowed. */
    public enum Refusal { NONE, ROUNDS_OVER, IN_PROGRESS, NOT_STARTED, COOLDOWN, NO_COOLDOWN, NO_GOLD }

    /** Number of cells in the round strip. */
    public static final int CELLS = 10;

    /** Cell frames: a passed round, the live round, a round not reached yet. */
    public static final int CELL_CHEST = 0, CELL_DRAGON = 1, CELL_EMPTY = 2;

    /** {@link #cellFrame} result that leaves the cell as it is. */
    public static final int CELL_KEEP = -1;

    private DragonPlan() { }

    /** The screen follows from whether a question is waiting and whether the cooldown is running. */
    public static Screen screen(DragonState state, long cooldownRemainingMs) {
        // A null state reads as idle, and the cooldown only matters once a question is waiting.
        if (state == null || !state.waitingForAnswer()) return Screen.IDLE;
        return cooldownRemainingMs > 0 ? Screen.COOLDOWN : Screen.ANSWER;
    }

    /** Why starting is refused. A waiting question is reported before the rounds running out. */
    public static Refusal startRefusal(DragonState state, int maxRounds) {
        // A null state gives nothing to refuse, so starting is allowed.
        if (state == null) return Refusal.NONE;
        if (state.waitingForAnswer()) return Refusal.IN_PROGRESS;
        // lastTimes counts the rounds already taken, so with maxRounds 10 a lastTimes of 10
        // refuses.
        if (state.lastTimes() >= maxRounds) return Refusal.ROUNDS_OVER;
        return Refusal.NONE;
    }

    /** Why answering is refused: there must be a waiting question and no running cooldown. */
    public static Refusal answerRefusal(DragonState state, long cooldownRemainingMs) {
        if (state == null || !state.waitingForAnswer()) return Refusal.NOT_STARTED;
        return cooldownRemainingMs > 0 ? Refusal.COOLDOWN : Refusal.NONE;
    }

    /** Why clearing the cooldown is refused: there must be a running cooldown and enough gold to pay for it. */
    public static Refusal clearRefusal(DragonState state, long cooldownRemainingMs, int gold, int clearCost) {
        // A null state reads as no cooldown, even when a positive remaining time is passed.
        if (state == null || cooldownRemainingMs <= 0) return Refusal.NO_COOLDOWN;
        return gold >= clearCost ? Refusal.NONE : Refusal.NO_GOLD;
    }

    /** At most the first two answers are shown, in the given order. */
    public static List<DragonAnswer> shown(List<DragonAnswer> ofQuestion) {
        if (ofQuestion == null || ofQuestion.isEmpty()) return Collections.emptyList();
        // The prefix is copied, so later changes to the source list do not show through. Three
        // answers give the first two, and one gives one.
        return Collections.unmodifiableList(new ArrayList<>(ofQuestion.subList(0, Math.min(2, ofQuestion.size()))));
    }

    /** The answer with the given id, or null. */
    public static DragonAnswer award(List<DragonAnswer> ofQuestion, int id) {
        if (ofQuestion == null) return null;
        for (DragonAnswer answer : ofQuestion) {
            // On duplicate ids the first match wins.
            if (answer.id() == id) return answer;
        }
        return null;
    }

    /** Parses rewards joined with '#', each written property:amount. A pair that does not parse is skipped. */
    public static List<DragonReward> rewards(String guides) {
        List<DragonReward> out = new ArrayList<>();
        if (guides == null || guides.isEmpty()) return out;
        for (String one : guides.split("#")) {
            int colon = one.indexOf(':');
            // A colon at the start means an empty property and a colon at the end an empty amount;
            // both are skipped. Pieces without a colon, such as the empty ones from "a##b", are
            // skipped too.
            if (colon <= 0 || colon == one.length() - 1) continue;
            int itemId = number(one.substring(0, colon));
            int count = number(one.substring(colon + 1));
            // The property must be positive, but an amount of zero is kept. "5:3#x:1#7:0" gives
            // (5,3) and (7,0).
            if (itemId <= 0 || count < 0) continue;
            out.add(new DragonReward(itemId, count));
        }
        return out;
    }

    /** A non-negative whole number, or -1 when the text is not one. */
    private static int number(String s) {
        String t = s.trim();
        if (t.isEmpty()) return -1;
        int n = 0;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // Only ASCII digits pass, so a sign or an inner space rejects. Outer spaces were
            // trimmed, so " 12 " gives 12.
            if (c < '0' || c > '9') return -1;
            n = n * 10 + (c - '0');
        }
        return n;
    }

    /** What a cell of the round strip paints. {@link #CELL_KEEP} leaves the cell untouched. */
    public static int cellFrame(int index, DragonState state) {
        if (state == null) return CELL_EMPTY;
        int cleared = state.lastTimes();
        // While a question waits, the last cleared round is the live one. With lastTimes 3 and a
        // question waiting, cells 0 and 1 show chests, 2 the dragon, 3 is kept and the rest are
        // empty. Without one, cells 0 to 2 show chests and 3 the dragon.
        if (index < cleared) return state.waitingForAnswer() && index == cleared - 1 ? CELL_DRAGON : CELL_CHEST;
        if (index == cleared) return state.waitingForAnswer() ? CELL_KEEP : CELL_DRAGON;
        return CELL_EMPTY;
    }
}
