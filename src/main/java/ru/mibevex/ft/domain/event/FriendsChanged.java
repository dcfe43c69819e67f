/*
 * Carries the friend list to listeners; the list is the caller's own, not a copy.
 */
package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.Friend;

public final class FriendsChanged implements DomainEvent {
    private final List<Friend> friends;
    public FriendsChanged(List<Friend> friends){this.friends = friends;}
    public List<Friend> friends(){return friends;}
}
