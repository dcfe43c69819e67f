package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.GmgMatchResult;
import ru.mibevex.ft.domain.entity.GmgOpponent;
import ru.mibevex.ft.domain.entity.GmgRankPage;
import ru.mibevex.ft.domain.entity.GmgRewardOffer;
import ru.mibevex.ft.domain.entity.GmgRewardTable;
import ru.mibevex.ft.domain.entity.GmgRival;
import ru.mibevex.ft.domain.entity.GmgShopPage;
import ru.mibevex.ft.domain.entity.GmgState;
import ru.mibevex.ft.domain.entity.GmgTeams;

/**
 * Calls prefixed "on" take incoming data, and the parameterless getters at the end read it back.
 * placeFighter takes slot, roleId, position and mainRoleId as four ints in that order, so the
 * compiler will not catch a swapped argument. tick takes a float delta.
 */
public interface GmgUseCase {
    GmgRival target();

    void open();

    void close();

    void openReward();

    void closeReward();

    void openTeams(String playerId);

    void closeTeams();

    void openShop();

    void closeShop();

    void openRank();

    void closeRank();

    void openOpponent(String playerId);

    void closeOpponent();

    void onState(GmgState state);

    void onTeams(GmgTeams teams);

    void onOpponent(GmgOpponent opponent);

    void onRankPage(GmgRankPage page);

    void onShopPage(GmgShopPage page);

    void onRewardOffer(GmgRewardOffer offer);

    void onRewardTable(GmgRewardTable table);

    void onMatchResult(GmgMatchResult result);

    void onBattleStarted();

    void onBattleClosed();

    void requestState();

    void challenge();

    void claimReward();

    void placeFighter(int slot, int roleId, int position, int mainRoleId);

    void rankPage(int page);

    void shopPage(int page);

    void buy(int mallId);

    void buyTimes();

    void clearCooldown();

    void tick(float delta);

    GmgState state();

    GmgTeams teams();

    GmgOpponent opponent();

    GmgRankPage rankPage();

    GmgShopPage shopPage();

    GmgRewardOffer rewardOffer();

    GmgRewardTable rewardTable();
}
