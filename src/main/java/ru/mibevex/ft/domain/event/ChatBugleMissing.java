/*
 * Event with two ints, itemId and need, passed in that order; since both are int, swapped
 * arguments would still compile.
 */
package ru.mibevex.ft.domain.event;

public final class ChatBugleMissing implements DomainEvent {
    private final int itemId;
    private final int need;

    public ChatBugleMissing(int itemId, int need){
        this.itemId = itemId;
        this.need = need;
    }

    public int itemId(){return itemId;}
    public int need(){return need;}
}
