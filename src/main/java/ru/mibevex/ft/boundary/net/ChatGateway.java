/*
 * One chat send carrying channel, text, recipient actor id, an item reference array, and a face
 * string with its size.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия чата. */
public interface ChatGateway {
    void sendChat(
            int channel,
            String text,
            String toActorId,
            int[] itemRefs,
            int faceSize,
            String face);
}
