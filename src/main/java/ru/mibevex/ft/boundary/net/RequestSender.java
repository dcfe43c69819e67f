package ru.mibevex.ft.boundary.net;

/**
 * Канал отправки исходящих запросов.
 */
public interface RequestSender {

    /**
     * Takes a ready request; the protocol code and payload come from the request itself.
     */
    void send(OutgoingRequest request);
}
