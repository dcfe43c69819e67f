/*
 * Eight void arena sends; rivals, boxes and records are addressed by integer index or order, and
 * rank pages by a flag.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие пакеты арены. */
public interface ArenaGateway {
    void sendRecordList();

    void sendChallengeRival(int rivalIndex);

    void sendRankPage(int pageFlag);

    void sendBuyChallengeTimes();

    void sendRefreshRivals();

    void sendClaimBox(int boxOrder);

    void sendReplayFight(int recordIndex);

    void sendUnfreeze();
}
