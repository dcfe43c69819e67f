package ru.mibevex.ft.boundary.net;

/** Получатель пакета. */
public interface FrameHandler {
    /** Разобрать тело пакета. */
    void route(int protocolId, byte[] body);

    /** Разобрать несколько пакетов по порядку. */
    default void routeAll(int[] ids, byte[][] bodies) {
        // The loop runs over ids.length, so bodies must have at least that many entries or
        // ArrayIndexOutOfBoundsException is thrown. Extra bodies are ignored. Packets go out in
        // array order, and an exception from route stops the rest.
        for (int i = 0; i < ids.length; i++) {
            route(ids[i], bodies[i]);
        }
    }

    /** Сброс состояния. */
    default void reset() {}
}
