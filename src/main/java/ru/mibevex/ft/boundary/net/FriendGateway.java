/*
 * One friend call; type, action and actor id together select the operation.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия друзей. */
public interface FriendGateway {
    void sendFriendOperate(int type, int action, String actorId);
}
