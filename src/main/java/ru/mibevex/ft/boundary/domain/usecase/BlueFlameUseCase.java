package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;

/** The blue-flame exchange. */
public interface BlueFlameUseCase {

    /** Per-character pending store. */
    void configureStore(BlueFlamePendingStore store, String scope);

    /** The click: send the exchange request. True when it is sent. */
    boolean exchange();

    /** The server's answer to the exchange request. */
    void onResult(int status, String responseRequestId, int mapId);

    void tick(float deltaSeconds);

    void connected();
    void disconnected();

    /** Whether a request is still unanswered. */
    boolean unresolved();

    /**
     * Separate from unresolved(), which covers only unanswered requests. Both must be implemented.
     */
    boolean pending();

    /** The reason an exchange is refused. */
    String refusal();
}
