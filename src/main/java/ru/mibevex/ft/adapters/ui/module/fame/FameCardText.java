/*
 * Builds the display strings and reached flags for the cells of a fame step card from plain
 * numbers and the rank state. Each text method pairs with a boolean method that decides whether
 * the cell's goal is met. Templates carry a "%0%" placeholder that is filled in with
 * String.replace. The mission count is the only value read from FameRankState, and only for steps
 * up to the one after the current step.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

import ru.mibevex.ft.domain.entity.FameRankState;

/**
 * Тексты и форматирование ячеек карточки славы.
 */
public final class FameCardText {

    private static final String LEVEL = "Lv";
    private static final String STAGE = "Этап";
    private static final String FIGHT_NUM = "Доступное число в бою :";
    /**
     * The trailing space is part of the template and stays in the result of moneyTree.
     */
    private static final String MONEY_TREE = "Радужное дерево может повышать уровень на %0% ";
    private static final String MINE = "Увеличение базового магического кристалла на %0%";
    private static final String SHOP = "Можно приобрести %0% уровня магии в магазине магических кристаллов";
    private static final String IN_PROGRESS = "В процессе";
    private static final String DONE = "Завершено";
    private static final String NONE = "Нет";
    public static final String SPECIAL = "Открыта экспертиза ранга S: ";

    private FameCardText() {}

    /** "x/limit", где x не больше limit. */
    public static String fame(int fame, int limit) {
        // Only the display is capped: fame 120 with limit 100 gives "100/100", while fameReached
        // still compares the raw value.
        return (fame > limit ? limit : fame) + "/" + limit;
    }

    /** Достигнут ли лимит славы этой ступени. */
    public static boolean fameReached(int fame, int limit) {
        return fame >= limit;
    }

    /** "Lv<n>". */
    public static String level(int levelLimit) {
        return LEVEL + levelLimit;
    }

    /** Достигнут ли требуемый уровень игроком. */
    public static boolean levelReached(int level, int playerLevel) {
        return level <= playerLevel;
    }

    /** Выполненные миссии ранга; считаются только для ступеней не дальше следующей. */
    public static int missionsDone(FameRankState state, int stepId, int rank, int missionLimit) {
        // With fameId 3, steps up to id 4 pass this check and step 5 or later gets 0.
        boolean isNextOrPast = state.fameId() + 1 >= stepId;
        // Rank 1 has no previous rank to count, and a step without a mission limit shows zero.
        if (!isNextOrPast || rank <= 1 || missionLimit <= 0) {
            return 0;
        }
        // The count comes from the rank below the step's own rank, which matches the letter shown
        // by missions.
        return state.missionsDone(rank - 1);
    }

    public static String missions(int done, int limit, int rank) {
        String letter = FameRanks.letter(rank - 1);
        // When FameRanks gives an empty letter, both the letter and its space are left out, so
        // done 2, limit 5 gives "2/5 Этап".
        return done + "/" + limit + " " + (letter.isEmpty() ? "" : letter + " ") + STAGE;
    }

    /** Достигнута ли цель ячейки "квесты ранга". */
    public static boolean missionsReached(int done, int limit) {
        return done >= limit;
    }

    /** "Нет"/"В процессе"/"Завершено". */
    public static String missionUp(int missionUp, boolean done) {
        // A value of 0 means the step has no promotion mission, so the done flag is ignored and
        // missionUpReached counts the cell as reached.
        if (missionUp == 0) {
            return NONE;
        }
        return done ? DONE : IN_PROGRESS;
    }

    /** Цель ячейки миссии повышения — миссии нет вовсе, либо она завершена. */
    public static boolean missionUpReached(int missionUp, boolean done) {
        return missionUp == 0 || done;
    }

    public static String fightNum(int max) { return FIGHT_NUM + max; }
    public static String moneyTree(int levelLimit) { return MONEY_TREE.replace("%0%", String.valueOf(levelLimit)); }
    /**
     * A zero value gives an empty string, so the cell shows no text; shop below uses the same
     * rule.
     */
    public static String mine(int mineLv) { return mineLv == 0 ? "" : MINE.replace("%0%", String.valueOf(mineLv)); }
    public static String shop(int skillShop) {
        return skillShop == 0 ? "" : SHOP.replace("%0%", String.valueOf(skillShop));
    }
}
