/*
 * Page and grid arithmetic for a shop window that shows 9 offers per page in 3 columns; pages are
 * numbered from 1 and cells run 0..8 within a page.
 */
package ru.mibevex.ft.domain.service;

/** Чистая математика страниц и сетки витрины. */
public final class CrystalShopPages {

    public static final int PER_PAGE = 9;
    public static final int COLS = 3;
    public static final int CELL_W = 178;
    public static final int CELL_H = 128;
    public static final int ORIGIN_X = 24;
    public static final int ORIGIN_Y = 66;

    private CrystalShopPages() {}

    public static int totalPages(int offerCount) {
        // Ceiling division with at least one page: 0 offers give 1, 9 give 1, 10 give 2.
        return offerCount <= 0 ? 1 : (offerCount + PER_PAGE - 1) / PER_PAGE;
    }

    public static int clampPage(int page, int offerCount) {
        return Math.min(Math.max(1, page), totalPages(offerCount));
    }

    public static int offerIndex(int page, int cell) {
        return (page - 1) * PER_PAGE + cell;
    }

    public static int visibleCells(int page, int offerCount) {
        int from = offerIndex(page, 0);
        int onPage = offerCount - from;
        // The last page may be partial: 20 offers show 2 cells on page 3, and a page past the end
        // shows none.
        if (onPage <= 0) return 0;
        return Math.min(PER_PAGE, onPage);
    }

    public static boolean leftEnabled(int page) {
        return page > 1;
    }

    public static boolean rightEnabled(int page, int offerCount) {
        return page < totalPages(offerCount);
    }

    public static String label(int page, int offerCount) {
        return clampPage(page, offerCount) + "/" + totalPages(offerCount);
    }

    public static int cellX(int cell) {
        // Offsets within the grid, without ORIGIN_X or ORIGIN_Y added: cell 4 is column 1, row 1,
        // giving x 178 and y 128.
        return (cell % COLS) * CELL_W;
    }

    public static int cellTopY(int cell) {
        return (cell / COLS) * CELL_H;
    }
}
