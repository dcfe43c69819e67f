package ru.mibevex.ft.boundary.net;

/** Жизненный цикл канала. */
public interface ChannelListener {
    void onChannelOpen();

    void onChannelClose(int disconnectCode, String desc);

    void onChannelError(String desc);

    /** Канал восстанавливается. */
    default void onChannelRecovering() {}

    /** Канал восстановлен. */
    default void onChannelRestored() {}
}
