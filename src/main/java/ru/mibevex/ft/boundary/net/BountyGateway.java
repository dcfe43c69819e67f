package ru.mibevex.ft.boundary.net;

/** Исходящие пакеты доски заданий. */
public interface BountyGateway {
    void sendFinishMissionByCash(int missionId);

    void sendRefreshOfferBoard();
}
