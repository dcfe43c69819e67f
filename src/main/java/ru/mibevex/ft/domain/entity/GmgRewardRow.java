/*
 * Immutable reward bracket covering the inclusive place range start..end, with silver, fame,
 * energy, credit and item amounts plus a read-only list of chest lines. GmgRewardTable.rowFor asks
 * covers() of each row in order to pick the bracket for a place.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgRewardRow {

    private final int rowId;
    private final int start;
    private final int end;
    private final long silver;
    private final int fame;
    private final int energy;
    private final long credit;
    private final int itemId;
    private final List<GmgChestLine> chest;

    public GmgRewardRow(int rowId, int start, int end, long silver, int fame, int energy,
                        long credit, int itemId, List<GmgChestLine> chest) {
        this.rowId = rowId;
        this.start = start;
        this.end = end;
        this.silver = silver;
        this.fame = fame;
        this.energy = energy;
        this.credit = credit;
        this.itemId = itemId;
        // A null chest list becomes empty; otherwise it is copied and wrapped read-only.
        this.chest = chest == null
                ? Collections.<GmgChestLine>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgChestLine>(chest));
    }

    public int rowId() { return rowId; }

    public int start() { return start; }

    public int end() { return end; }

    /**
     * Both ends are inclusive: with start 4 and end 10, places 4 and 10 match and 11 does not. If
     * start exceeds end, no place matches.
     */
    public boolean covers(int place) { return place >= start && place <= end; }

    public long silver() { return silver; }

    public int fame() { return fame; }

    public int energy() { return energy; }

    public long credit() { return credit; }

    public int itemId() { return itemId; }

    public List<GmgChestLine> chest() { return chest; }
}
