/*
 * Event carrying only an int channel number and no chat lines.
 */
package ru.mibevex.ft.domain.event;

public final class ChatLinesChanged implements DomainEvent {
    private final int channel;

    public ChatLinesChanged(int channel){this.channel = channel;}

    public int channel(){return channel;}
}
