package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.Friend;

/** Friend management: the server-pushed list, add, remove and block. */
public interface FriendUseCase {

    void onFriendList(List<Friend> friends);

    void onFriendUpdate(int responseCode, Friend actor);

    List<Friend> friends(int groupId);

    void add(String actorId);

    /**
     * remove needs the groupId, unlike add and block, which take only the actor id.
     */
    void remove(int groupId, String actorId);

    void block(String actorId);
}
