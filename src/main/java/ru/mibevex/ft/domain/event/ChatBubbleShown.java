/*
 * Event tying a ChatLine to a String actorId; both are stored as given, with no null check or
 * trimming.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ChatLine;

public final class ChatBubbleShown implements DomainEvent {
    private final String actorId;
    private final ChatLine line;

    public ChatBubbleShown(String actorId, ChatLine line){
        this.actorId = actorId;
        this.line = line;
    }

    public String actorId(){return actorId;}
    public ChatLine line(){return line;}
}
