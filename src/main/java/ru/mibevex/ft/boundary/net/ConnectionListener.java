/*
 * Transport callbacks: open, binary frames as raw bytes, errors as a Throwable, and close with a
 * code and a description.
 */
package ru.mibevex.ft.boundary.net;

/** Поток транспортных событий соединения. */
public interface ConnectionListener {
    void onOpen();

    void onBinary(byte[] frame);

    void onError(Throwable reason);

    void onClose(int disconnectCode, String desc);
}
