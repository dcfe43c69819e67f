/*
 * Thirteen void monster-arena sends: info, rewards, ranks, opponents, challenges, purchases,
 * cooldown, fight replay by long challenge id and slot, shop pages, and team placement by slot,
 * role and position.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие пакеты монстр-арены. */
public interface GmgGateway {
    void sendGmgInfo();

    void sendGmgClaimReward();

    void sendGmgRankPage(int page);

    void sendGmgOpponent(String targetId);

    void sendGmgChallenge(int index, String defenderActorId);

    void sendGmgBuyTimes();

    void sendGmgClearCooldown();

    void sendGmgRewardTable();

    void sendGmgPlayFight(long challengeId, int slot);

    void sendGmgShopPage(int page);

    void sendGmgShopBuy(int shopItemId);

    void sendGmgTeams();

    void sendGmgSetTeam(int slot, int roleId, int position);
}
