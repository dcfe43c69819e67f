/*
 * Event holding a String actorId, a String nickName and an int mageId, all stored as given without
 * checks; the two strings share a type, so their argument order must be kept.
 */
package ru.mibevex.ft.domain.event;

public final class ChatWhisperTargetChanged implements DomainEvent {
    private final String actorId;
    private final String nickName;
    private final int mageId;

    public ChatWhisperTargetChanged(String actorId, String nickName, int mageId){
        this.actorId = actorId;
        this.nickName = nickName;
        this.mageId = mageId;
    }

    public String actorId(){return actorId;}
    public String nickName(){return nickName;}
    public int mageId(){return mageId;}
}
