package ru.mibevex.ft.boundary.net;

/** Транспортное соединение с игровым сервером. */
public interface GameConnection {
    void connect(String url, ConnectionListener listener);

    void send(byte[] frame);

    /** По умолчанию — обычное закрытие. */
    default void abort() {
        // Unless an implementation overrides abort, it behaves exactly like close().
        close();
    }

    void close();

    boolean isConnected();

    /**
     * Implementations that don't supply a scheduler get the shared NetworkScheduler.NONE.
     */
    default NetworkScheduler scheduler() {
        return NetworkScheduler.NONE;
    }
}
