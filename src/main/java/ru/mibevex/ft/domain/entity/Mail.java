/*
 * Immutable header of one listed letter with read, attachment and claimed flags, a sender code,
 * the actor's id and name and a date; rewardWaiting combines two of the flags.
 */
package ru.mibevex.ft.domain.entity;

/** Заголовок письма из списка. */
public final class Mail {
    /**
     * Codes for sender; other values pass through the constructor unchecked.
     */
    public static final int SENDER_SYSTEM = 0;
    public static final int SENDER_PLAYER = 2;

    private final int id;
    private final String title;
    private final boolean read;
    private final boolean attachment;
    private final boolean claimed;
    private final int sender;
    private final String actorId;
    private final String actorName;
    private final long date;

    public Mail(int id, String title, boolean read, boolean attachment, boolean claimed, int sender,
            String actorId, String actorName, long date) {
        this.id = id;
        this.title = title;
        this.read = read;
        this.attachment = attachment;
        this.claimed = claimed;
        this.sender = sender;
        this.actorId = actorId;
        this.actorName = actorName;
        this.date = date;
    }

    public int id() { return id; }
    public String title() { return title; }
    public boolean read() { return read; }
    public boolean attachment() { return attachment; }
    public boolean claimed() { return claimed; }
    public int sender() { return sender; }
    public String actorId() { return actorId; }
    public String actorName() { return actorName; }
    public long date() { return date; }
    /** Вложение есть и ещё не забрано. */
    public boolean rewardWaiting() { return attachment && !claimed; }
}
