/*
 * Maps partner ranks 1 to 8 to letters E through SSS, with 0 and out-of-range values giving no
 * label; colours come from FameColors.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import ru.mibevex.ft.adapters.ui.module.fame.FameColors;

/** Буквенные ранги партнёра. */
public final class RoleRank {

    /** Ранг отсутствует — метка не выводится. */
    public static final int NONE = 0;

    private static final String[] LETTERS = {
            "",
            "E",
            "D",
            "C",
            "B",
            "A",
            "S",
            "SS",
            "SSS"
    };

    private RoleRank() {
    }

    public static boolean has(int rank) {
        // Index 0 is the empty entry matching NONE, so only 1..8 count as ranks.
        return rank > NONE && rank < LETTERS.length;
    }

    public static String letter(int rank) {
        return has(rank) ? LETTERS[rank] : "";
    }

    public static int color(int rank) {
        return FameColors.of(rank);
    }
}
