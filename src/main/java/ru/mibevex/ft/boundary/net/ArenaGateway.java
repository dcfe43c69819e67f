package ru.mibevex.ft.boundary.net;

/** Исходящие пакеты арены. */
public interface ArenaGateway {
    void sendRecordList();

    void sendChallengeRival(int order);

    void sendRankPage(int pageFlag);

    void sendBuyChallengeTimes();

    void sendRefreshRivals();

    void sendClaimBox(int boxOrder);

    void sendReplayFight(int recordServerId);

    void sendUnfreeze();
}
