package ru.mibevex.ft.boundary.net;

/** Исходящие действия друзей. */
public interface FriendGateway {
    void sendFriendOperate(int op, int group, String roleId);
}
