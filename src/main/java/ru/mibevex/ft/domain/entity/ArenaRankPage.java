/*
 * Immutable page of the arena ranking: current page, page count and a read-only copy of the rows.
 * hasPrev and hasNext compare page with 1 and with maxPage.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Страница рейтинга арены: номер страницы, всего страниц и строки.
 */
public final class ArenaRankPage {

    private final int page;
    private final int maxPage;
    private final List<ArenaRankRow> rows;

    public ArenaRankPage() {
        // Empty default: page 1 of 1, so both hasPrev and hasNext are false.
        this(1, 1, Collections.emptyList());
    }

    public ArenaRankPage(int page, int maxPage, List<ArenaRankRow> rows) {
        this.page = page;
        this.maxPage = maxPage;
        // Rows are copied and wrapped read-only; null becomes an empty list.
        this.rows = rows == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(rows));
    }

    public int page() {
        return page;
    }

    public int maxPage() {
        return maxPage;
    }

    public List<ArenaRankRow> rows() {
        return rows;
    }

    public boolean hasPrev() {
        return page > 1;
    }

    public boolean hasNext() {
        return page < maxPage;
    }
}
