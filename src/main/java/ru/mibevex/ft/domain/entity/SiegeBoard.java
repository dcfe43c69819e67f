package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The siege board: the structures ordered by NPC id, the owner guild, the days held
 * and the end time.
 */
public final class SiegeBoard {

    private final List<SiegeStructure> structures;
    private final String ownerGuildName;
    private final int daysHeld;
    private final long endsAt;

    public SiegeBoard(List<SiegeStructure> structures, String ownerGuildName, int daysHeld, long endsAt) {
        // A null list becomes empty. The caller's list is copied, so it is never reordered. The
        // sort is stable, so structures with equal NPC ids keep their input order.
        List<SiegeStructure> ordered = structures == null ? new ArrayList<SiegeStructure>() : new ArrayList<>(structures);
        Collections.sort(ordered, (a, b) -> Integer.compare(a.npcId(), b.npcId()));
        // The wrapper makes structures() read-only, so the order fixed here cannot change
        // afterwards.
        this.structures = Collections.unmodifiableList(ordered);
        // A null owner becomes "", so ownerGuildName() never returns null.
        this.ownerGuildName = ownerGuildName == null ? "" : ownerGuildName;
        this.daysHeld = daysHeld;
        this.endsAt = endsAt;
    }

    public static SiegeBoard empty() {
        return new SiegeBoard(Collections.<SiegeStructure>emptyList(), "", 0, 0);
    }

    public List<SiegeStructure> structures() {
        return structures;
    }

    public String ownerGuildName() {
        return ownerGuildName;
    }

    public int daysHeld() {
        return daysHeld;
    }

    public long endsAt() {
        return endsAt;
    }

    /**
     * The 1-based place of the first structure not yet destroyed, in board order;
     * 0 when all are destroyed or the board is empty.
     */
    public int targetPlace() {
        for (int index = 0; index < structures.size(); index++) {
            if (!structures.get(index).destroyed()) return index + 1;
        }
        return 0;
    }

    /** The structure under attack, or null when none is. */
    public SiegeStructure target() {
        int place = targetPlace();
        // The place is 1-based, so place - 1 turns it back into a list index.
        return place == 0 ? null : structures.get(place - 1);
    }

    /** The stage for the current target place. */
    public SiegeStage stage() {
        // When every structure is destroyed or none is known, place 0 is passed.
        return SiegeStage.byPlace(targetPlace());
    }

    /** Sum of the structures' current hp. */
    public long totalHp() {
        // The sum is accumulated in a long.
        long total = 0;
        for (SiegeStructure structure : structures) total += structure.hp();
        return total;
    }

    /** Sum of the structures' maximum hp. */
    public long totalMaxHp() {
        long total = 0;
        for (SiegeStructure structure : structures) total += structure.maxHp();
        return total;
    }

    /** Share of hp left, clamped to 0..1; 0 when the maximum is not positive. */
    public float totalFraction() {
        long max = totalMaxHp();
        if (max <= 0) return 0f;
        // For example, 300 hp left of 1200 gives 0.25. The clamps keep negative hp or hp above the
        // maximum inside 0..1.
        float fraction = (float) ((double) totalHp() / (double) max);
        if (fraction < 0f) return 0f;
        if (fraction > 1f) return 1f;
        return fraction;
    }

    /** Whether any structure is known. */
    public boolean known() {
        return !structures.isEmpty();
    }
}
