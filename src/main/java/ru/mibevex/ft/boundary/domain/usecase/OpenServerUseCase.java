/*
 * Declares a hub with three panels: level race, recharge and fight rank. Each panel has its own
 * open, close and claim method, and the hub itself has open and closeHub. Each panel's state
 * arrives through an on-method and is read back through a getter.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.FightRankState;
import ru.mibevex.ft.domain.entity.LevelRaceState;
import ru.mibevex.ft.domain.entity.RechargeGiftState;

public interface OpenServerUseCase {
    void open();

    void closeHub();

    void openLevelRace();

    void closeLevelRace();

    void claimLevelRace(int level);

    void openRecharge();

    void closeRecharge();

    void claimRecharge(int gold);

    void openFightRank();

    void closeFightRank();

    /**
     * claimFightRank and claimLevelRace take a level, claimRecharge a gold amount.
     */
    void claimFightRank(int level);

    void onTotalGold(long totalGold);

    void onLevelRaceState(LevelRaceState levelRace);

    /**
     * Takes statuses as a bare int array, while recharge() returns a RechargeGiftState entity.
     */
    void onRechargeState(int[] statuses);

    void onFightRankState(FightRankState fightRank);

    LevelRaceState levelRace();

    RechargeGiftState recharge();

    FightRankState fightRank();
}
