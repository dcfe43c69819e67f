package ru.mibevex.ft.adapters.ui.module.npc;

/** One answer row shown in a dialogue menu. */
public final class DialogEntry {

    private final int dialogId;
    private final String text;
    private final String color;
    private final boolean underline;
    private final int next;
    private final String script;
    private final int missionId;
    private final int sort;

    /**
     * Values are stored as given; nothing here is checked or defaulted.
     */
    public DialogEntry(int dialogId, String text, String color, boolean underline,
                        int next, String script, int missionId, int sort) {
        this.dialogId = dialogId;
        this.text = text;
        this.color = color;
        this.underline = underline;
        this.next = next;
        this.script = script;
        this.missionId = missionId;
        this.sort = sort;
    }

    /** Node id, 0 for status rows. */
    public int dialogId() { return dialogId; }
    public String text() { return text; }
    /** Hex colour, without “#”, empty when unstyled. */
    public String color() { return color; }
    public boolean underline() { return underline; }
    /** Node to jump to, 0 to react instead. */
    public int next() { return next; }
    /**
     * Comma-separated commands for DialogScript.run; only used when next is 0, and empty on
     * mission status rows.
     */
    public String script() { return script; }
    /**
     * 0 on rows built from the NPC's own dialogue nodes.
     */
    public int missionId() { return missionId; }
    /**
     * Higher keys are listed first in DialogMenu.of.
     */
    public int sort() { return sort; }
}
