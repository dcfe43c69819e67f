/*
 * Immutable record of one challenge outcome: both sides' names and servers, per-slot outcomes, win
 * tallies, the position before and after, and the credits, silver and fame values. The constructor
 * normalises nulls so that readers never see a null string or list. It also copies the slot list,
 * so later changes to the caller's list do not reach this object.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgMatchResult {

    private final long challengeId;
    private final long date;
    private final String atkName;
    private final String atkServer;
    private final String defName;
    private final String defServer;
    private final List<GmgSlotOutcome> slots;
    private final int winsAtk;
    private final int winsDef;
    private final boolean win;
    private final int oldPosition;
    private final int newPosition;
    private final int credits;
    private final long silver;
    private final int fame;

    public GmgMatchResult(long challengeId, long date, String atkName, String atkServer,
                          String defName, String defServer, List<GmgSlotOutcome> slots,
                          int winsAtk, int winsDef, boolean win, int oldPosition, int newPosition,
                          int credits, long silver, int fame) {
        this.challengeId = challengeId;
        this.date = date;
        // Null names and servers are stored as empty strings here and in the next three lines, so
        // callers can compare or display them without null checks.
        this.atkName = atkName != null ? atkName : "";
        this.atkServer = atkServer != null ? atkServer : "";
        this.defName = defName != null ? defName : "";
        this.defServer = defServer != null ? defServer : "";
        // A null slot list becomes the shared empty list; otherwise a copy is wrapped read-only,
        // so slots() can be handed out without exposing mutation.
        this.slots = slots == null
                ? Collections.<GmgSlotOutcome>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgSlotOutcome>(slots));
        this.winsAtk = winsAtk;
        this.winsDef = winsDef;
        this.win = win;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
        this.credits = credits;
        this.silver = silver;
        this.fame = fame;
    }

    public long challengeId() { return challengeId; }
    public long date() { return date; }
    public String atkName() { return atkName; }
    public String atkServer() { return atkServer; }
    public String defName() { return defName; }
    public String defServer() { return defServer; }
    public List<GmgSlotOutcome> slots() { return slots; }
    public int winsAtk() { return winsAtk; }
    public int winsDef() { return winsDef; }
    public boolean win() { return win; }

    public int oldPosition() { return oldPosition; }
    public int newPosition() { return newPosition; }

    /**
     * True whenever the position changed in either direction: old 4 and new 2 gives true, and
     * equal values give false.
     */
    public boolean moved() { return newPosition != oldPosition; }

    public int credits() { return credits; }
    public long silver() { return silver; }
    public int fame() { return fame; }
}
