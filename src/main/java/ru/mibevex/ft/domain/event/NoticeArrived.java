package ru.mibevex.ft.domain.event;

/**
 * Carries whether the arrived notice is still unread.
 */
public final class NoticeArrived implements DomainEvent {
    private final boolean unread;
    public NoticeArrived(boolean unread){this.unread = unread;}
    public boolean unread(){return unread;}
}
