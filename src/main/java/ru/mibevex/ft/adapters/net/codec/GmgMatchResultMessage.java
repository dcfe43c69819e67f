package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 5314 — offence result of the duels (the info the UI needs; turn logs not decoded). */
public final class GmgMatchResultMessage implements IncomingMessage {

    public long challengeId;

    public long date;

    public String atkName = "";

    public String atkServer = "";

    public String defName = "";

    public String defServer = "";

    /**
     * One outcome per duel slot, in the order received. It is empty when the reply lists none.
     */
    public final List<GmgSlotOutcomeBean> slots = new ArrayList<>();

    /** Atk duel wins. */
    public int winsAtk;

    /** Def duel wins. */
    public int winsDef;

    /** Attacker win flag ({@code isWin}). */
    public int isWin;

    /**
     * Positions before and after the match, as sent. The decoder does no check between them.
     */
    public int oldPosition;

    public int newPosition;

    /** Prize (credits). */
    public int credits;

    /** Prize (silver). */
    public long silver;

    public int fame;

    public long cooldownMs;
}
