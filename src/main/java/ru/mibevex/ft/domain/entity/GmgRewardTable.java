/*
 * Immutable ordered list of reward rows that maps a place to the first row whose range covers it.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgRewardTable {

    public static final int PANEL_ROWS = 8;

    private final List<GmgRewardRow> rows;

    public GmgRewardTable() {
        this(Collections.<GmgRewardRow>emptyList());
    }

    public GmgRewardTable(List<GmgRewardRow> rows) {
        this.rows = rows == null
                ? Collections.<GmgRewardRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgRewardRow>(rows));
    }

    public List<GmgRewardRow> rows() { return rows; }

    public boolean empty() { return rows.isEmpty(); }

    /**
     * Scans in list order, so where ranges overlap the earlier row wins; a place that no row
     * covers, or an empty table, gives null.
     */
    public GmgRewardRow rowFor(int place) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).covers(place)) {
                return rows.get(i);
            }
        }
        return null;
    }
}
