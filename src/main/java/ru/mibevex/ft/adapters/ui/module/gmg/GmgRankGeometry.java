/*
 * Computes row heights, vertical offsets and background names for ranking pages of ten rows; only
 * page 1 gives its first three rows larger heights and their own backgrounds.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

/**
 * Геометрия строк рейтинга БМИ: на первой странице три верхние строки выше остальных.
 */
final class GmgRankGeometry {

    static final float ROW_WIDTH = 655f;
    static final float HEIGHT_FIRST = 68f;
    static final float HEIGHT_PODIUM = 42f;
    static final float HEIGHT_PLAIN = 33f;

    static final float COL_NAME = 128f;
    static final float COL_VALUE = 321f;
    static final float COL_SERVER = 414f;
    static final float COL_GUILD = 604f;
    static final float COL_WINS = 503f;
    static final float COL_PLACE = 33f;
    static final float COL_LEVEL = 225f;

    /** Строк на странице. */
    static final int ROWS = 10;

    private GmgRankGeometry() {
    }

    static float rowHeight(int page, int row) {
        if (page != 1) {
            return HEIGHT_PLAIN;
        }
        if (row == 0) {
            return HEIGHT_FIRST;
        }
        return row <= 2 ? HEIGHT_PODIUM : HEIGHT_PLAIN;
    }

    /**
     * Sums the heights of the rows above; on page 1, row 3 starts at 68 + 42 + 42 = 152.
     */
    static float rowTop(int page, int row) {
        float top = 0f;
        for (int i = 0; i < row; i++) {
            top += rowHeight(page, i);
        }
        return top;
    }

    /**
     * Page 1 totals 68 + 2 * 42 + 7 * 33 = 383; every other page 10 * 33 = 330.
     */
    static float pageHeight(int page) {
        return rowTop(page, ROWS);
    }

    static boolean hasMedal(int rank) {
        return rank >= 1 && rank <= ROWS;
    }

    static String rowBackground(int page, int row) {
        if (page == 1) {
            if (row == 0) {
                return "di1";
            }
            if (row == 1) {
                return "di2";
            }
            if (row == 2) {
                return "di3";
            }
        }
        // Remaining rows alternate backgrounds by parity, including rows 3 and below on page 1.
        return row % 2 == 0 ? "bg0" : "bg1";
    }
}
