package ru.mibevex.ft.domain.service;

/**
 * Paging arithmetic for long notices: lines per page, the page count and
 * the page clamp; the wrapping and drawing stay in the renderer.
 */
public final class NoticePages {

    private NoticePages() {
    }

    /** How many whole lines of {@code lineHeight} fit in {@code frameHeight}, at least one. */
    public static int perPage(float frameHeight, float lineHeight) {
        // A non-positive line height makes the division meaningless, so one line per page is used
        // instead.
        if (lineHeight <= 0f) return 1;
        final int fit = (int) (frameHeight / lineHeight);
        return Math.max(1, fit);
    }

    /** Number of pages for {@code totalLines} laid out at {@code perPage} lines each, at least one. */
    public static int count(int totalLines, int perPage) {
        if (perPage < 1 || totalLines < 1) return 1;
        // Ceiling division: 25 lines at 10 per page give 3 pages.
        return totalLines % perPage == 0 ? totalLines / perPage : totalLines / perPage + 1;
    }

    /** Clamp a page index into {@code [0, pages - 1]}. */
    public static int clamp(int page, int pages) {
        if (page < 0) return 0;
        // Expects pages of at least 1, as count returns. With pages 0 the result would be -1.
        return Math.min(page, pages - 1);
    }
}
