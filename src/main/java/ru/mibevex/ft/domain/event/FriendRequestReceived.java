package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.Friend;

/**
 * Carries the friend who asked to be added; the reference is stored as given.
 */
public final class FriendRequestReceived implements DomainEvent {
    private final Friend friend;
    public FriendRequestReceived(Friend friend){this.friend = friend;}
    public Friend friend(){return friend;}
}
