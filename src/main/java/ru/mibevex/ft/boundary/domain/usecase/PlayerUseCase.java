package ru.mibevex.ft.boundary.domain.usecase;

public interface PlayerUseCase {
    /**
     * Thirteen positional values, many of them int, so the argument order must match exactly;
     * buffs4 is passed as an array.
     */
    void onWallet(int chestBonus,
                  long gold,
                  int bindedGold,
                  int bindedCoin,
                  int coin,
                  int bindedCrystal,
                  int crystal,
                  int honor,
                  long expExcess,
                  boolean vipActive,
                  int vipLvl,
                  int[] buffs4,
                  int extGoldFlags);

    void onFame(int fame);

    void buyVit();

    void onVit(int vit, int vitMaxBought);

    void onParty(int partyId, int leaderId, long speed, long combatPower, long fame);
}
