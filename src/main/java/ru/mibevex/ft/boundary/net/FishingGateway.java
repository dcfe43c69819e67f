/*
 * Fishing state query, a start at a string spot id, and resolving an attempt with a mode and a
 * long clickAt.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия рыбалки. */
public interface FishingGateway {
    void requestFishingState();

    void startFishing(String spotId);

    void resolveFishing(String attemptId, int mode, long clickAt);
}
