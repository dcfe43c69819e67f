package ru.mibevex.ft.boundary.net;

/** Исходящие действия чата. */
public interface ChatGateway {
    void sendChat(
            int kind,
            String text,
            String channelName,
            int[] links,
            int pageIndex,
            String friendId);
}
