/*
 * Lists, creates and selects actors. All three calls pass login and sessionId; list and create add
 * serverCode, and create and select add vcode.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия выбора и создания персонажа. */
public interface GameGateway {
    void sendActorList(String login, long serverCode, String sessionId);

    void sendCreateActor(
            String vcode,
            String nick,
            int sex,
            int job,
            int roleId,
            String login,
            long serverCode,
            String sessionId);

    void sendSelectActor(String login, String actorId, String vcode, String sessionId);
}
