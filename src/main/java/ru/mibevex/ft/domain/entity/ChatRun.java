/*
 * An immutable segment of a chat message. It is built only through the two factory methods. Every
 * string field is turned from null into an empty string, so isLink can test actorId without a null
 * check.
 */
package ru.mibevex.ft.domain.entity;

/** Сегмент сообщения чата: фрагмент текста либо ссылка на персонажа. */
public final class ChatRun {

    public final String text;
    public final int color;
    /** Непусто → ссылка на персонажа. */
    public final String actorId;
    public final String nickName;
    public final int mageId;

    /**
     * The constructor is private, so callers must use text or link to make a run. A null actorId
     * becomes "", which makes the run read as plain text.
     */
    private ChatRun(String text, int color, String actorId, String nickName, int mageId) {
        this.text = text != null ? text : "";
        this.color = color;
        this.actorId = actorId != null ? actorId : "";
        this.nickName = nickName != null ? nickName : "";
        this.mageId = mageId;
    }

    /**
     * A plain run has an empty actor and nick and mageId 0, so isLink returns false for it.
     */
    public static ChatRun text(String text, int color) {
        return new ChatRun(text, color, "", "", 0);
    }

    /**
     * If actorId is empty or null, this still returns a run, but isLink is false for it.
     */
    public static ChatRun link(String text, int color, String actorId, String nickName, int mageId) {
        return new ChatRun(text, color, actorId, nickName, mageId);
    }

    public boolean isLink() {
        return !actorId.isEmpty();
    }
}
