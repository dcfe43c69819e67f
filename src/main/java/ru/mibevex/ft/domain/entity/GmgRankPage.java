/*
 * Immutable page of ranking rows with its page number, the highest page, and the caller's own
 * zero-based rank, where NO_RANK (-1) marks that no rank is held.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgRankPage {

    public static final int ROWS = 10;

    public static final int NO_RANK = -1;

    private final int page;
    private final int maxPage;
    private final int myRank;
    private final List<GmgRankRow> rows;

    /**
     * Empty default: page 0 of 0, no rank and no rows.
     */
    public GmgRankPage() {
        this(0, 0, NO_RANK, Collections.<GmgRankRow>emptyList());
    }

    public GmgRankPage(int page, int maxPage, int myRank, List<GmgRankRow> rows) {
        this.page = page;
        this.maxPage = maxPage;
        this.myRank = myRank;
        this.rows = rows == null
                ? Collections.<GmgRankRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgRankRow>(rows));
    }

    public int page() { return page; }
    public int maxPage() { return maxPage; }

    public int myRank() { return myRank; }

    public boolean hasMyRank() { return myRank >= 0; }

    /**
     * Converts the zero-based rank to a one-based place, so rank 0 gives 1 and rank 9 gives 10;
     * without a rank it returns 0.
     */
    public int myPlace() { return myRank >= 0 ? myRank + 1 : 0; }

    public List<GmgRankRow> rows() { return rows; }
}
