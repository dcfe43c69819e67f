/*
 * An immutable dialog node. It holds the NPC and player lines, the id of the next node and a
 * script key. Values are stored without null checks, so the getters may return null.
 */
package ru.mibevex.ft.domain.entity;

/** Узел диалога: реплики NPC и игрока, id следующего узла и ключ скрипта. */
public final class DialogNode {

    private final int id;
    private final String npcText;
    private final String meText;
    private final int next;
    private final String script;

    public DialogNode(int id, String npcText, String meText, int next, String script) {
        this.id = id;
        this.npcText = npcText;
        this.meText = meText;
        this.next = next;
        this.script = script;
    }

    public int id() { return id; }

    public String npcText() { return npcText; }

    public String meText() { return meText; }

    public int next() { return next; }

    public String script() { return script; }
}
