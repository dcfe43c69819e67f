/*
 * Declares the contract for the Namai forge. select and develop take a target, onPreview and
 * onResult deliver a status code with the target and its quote, and loading, pending, unresolved,
 * retryable and request expose state. configureStore binds a pending store to a scope string, and
 * tick takes elapsed seconds.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.boundary.platform.NamaiForgePendingStore;
import ru.mibevex.ft.domain.entity.NamaiForgePending;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/** Контракт кузницы Намаи. */
public interface NamaiForgeUseCase {
    void select(NamaiForgeTarget target);

    boolean develop(NamaiForgeTarget target);

    void animationCompleted();

    void onPreview(int status, NamaiForgeTarget target, NamaiForgeQuote quote);

    /**
     * Carries a uuid as well as the status, target and quote that onPreview receives.
     */
    void onResult(int status, String uuid, NamaiForgeTarget target, NamaiForgeQuote quote);

    void connected();

    void disconnected();

    boolean retry();

    boolean retryable();

    NamaiForgeQuote quoteFor(NamaiForgeTarget target);

    String message();

    boolean loading();

    boolean pending();

    boolean unresolved();

    NamaiForgePending request();

    void configureStore(NamaiForgePendingStore store, String scope);

    void tick(float deltaSeconds);
}
