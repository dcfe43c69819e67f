package ru.mibevex.ft.boundary.net;

/** Исходящие пакеты монстр-арены. */
public interface GmgGateway {
    void sendGmgInfo();

    void sendGmgClaimReward();

    void sendGmgRankPage(int page);

    void sendGmgOpponent(String targetId);

    void sendGmgChallenge(int battlePosId, String targetId);

    void sendGmgBuyTimes();

    void sendGmgClearCooldown();

    void sendGmgRewardTable();

    void sendGmgPlayFight(long recordId, int order);

    void sendGmgShopPage(int shopIndex);

    void sendGmgShopBuy(int exchangeId);

    void sendGmgTeams();

    void sendGmgSetTeam(int row, int slot, int monsterId);
}
