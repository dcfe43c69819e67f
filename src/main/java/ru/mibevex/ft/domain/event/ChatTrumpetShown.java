/*
 * Event carrying one ChatLine, plus DURATION_MS, a shared constant of 60_000 ms, which is 60
 * seconds.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ChatLine;

public final class ChatTrumpetShown implements DomainEvent {
    public static final long DURATION_MS = 60_000L;
    private final ChatLine line;
    public ChatTrumpetShown(ChatLine line){this.line = line;}
    public ChatLine line(){return line;}
}
