package ru.mibevex.ft.boundary.net;

/** Исходящие действия рыбалки. */
public interface FishingGateway {
    void requestFishingState();

    void startFishing(String actorId);

    void resolveFishing(String actorId, int lakeId, long fishId);
}
